/* Note template CalendarDayTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "CalendarDayTemplate",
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
                "dateInput",
                "timeInput"
            ],
            "maxHeight": 160
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ]
});
