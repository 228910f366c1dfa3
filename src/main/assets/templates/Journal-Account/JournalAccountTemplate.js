/* Note template JournalAccountTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "JournalAccountTemplate",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 20,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(179, 172, 156)",
        "color": "#202020"
    },
    "areas": [
        {
            "id": "title",
            "type": "htc-textArea",
            "maxHeight": 160
        },
        {
            "id": "account",
            "type": "htc-floatingArea",
            "widgets": [
                "dateInput",
                "iconPicker",
                "accountItem",
                "accountItem"
            ]
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ],
    "icons": [
        "templates/Journal-Account/category_food.png",
        "templates/Journal-Account/category_shopping.png",
        "templates/Journal-Account/category_house.png",
        "templates/Journal-Account/category_transport.png",
        "templates/Journal-Account/category_entertainment.png",
        "templates/Journal-Account/category_others.png"
    ]
});
