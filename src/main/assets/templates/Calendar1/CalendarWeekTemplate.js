/* Note template CalendarWeekTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "CalendarWeekTemplate",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(241, 241, 241)",
        "color": "#202020"
    },
    "areas": [
        {
            "id": "title",
            "type": "htc-textArea",
            "widgets": [
                "dateInput"
            ],
            "maxHeight": 160
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ]
});
