/* Note template CardWishesTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "CardWishesTemplate",
    "props": {
        "audioBox": true,
        "inlineImage": false,
        "inlineAudio": false,
        "insertPhotoLimit": 1,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(223, 213, 201)",
        "color": "#202020"
    },
    "areas": [
        {
            "id": "title",
            "type": "htc-textArea",
            "maxHeight": 160,
            "placeholder": "wishes_name_hint"
        },
        {
            "id": "collage",
            "type": "htc-collagearea",
            "cells": 1
        },
        {
            "id": "area0",
            "type": "htc-floatingArea",
            "placeholder": "wishes_edit_hint"
        }
    ]
});
