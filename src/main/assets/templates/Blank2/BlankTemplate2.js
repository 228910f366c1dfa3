/* Note template BlankTemplate2: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "BlankTemplate2",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(42, 51, 50)",
        "color": "#f0f0f0"
    },
    "areas": [
        {
            "id": "title",
            "type": "htc-textArea",
            "maxHeight": 160
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ]
});
