/* Note template BlankTemplate3: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "BlankTemplate3",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(199, 167, 142)",
        "color": "#202020"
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
