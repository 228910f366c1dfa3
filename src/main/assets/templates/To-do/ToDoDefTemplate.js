/* Note template ToDoDefTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "ToDoDefTemplate",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(254, 220, 113)",
        "color": "#202020"
    },
    "areas": [
        {
            "id": "title",
            "type": "htc-textArea",
            "maxHeight": 160
        },
        {
            "id": "todo",
            "type": "htc-floatingArea",
            "widgets": [
                "dateInput",
                "timeInput"
            ]
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ]
});
