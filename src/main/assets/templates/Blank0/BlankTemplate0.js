/* Note template BlankTemplate0: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "BlankTemplate0",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(234, 234, 234)",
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
