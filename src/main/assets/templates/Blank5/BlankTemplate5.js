/* Note template BlankTemplate5: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "BlankTemplate5",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(217, 216, 211)",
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
