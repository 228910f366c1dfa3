/* Note template PhotoBlogTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "PhotoBlogTemplate",
    "props": {
        "audioBox": false,
        "inlineImage": true,
        "inlineAudio": true,
        "insertPhotoLimit": 4,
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
            "id": "collage",
            "type": "htc-collagearea",
            "cells": 4
        },
        {
            "id": "area0",
            "type": "htc-editableArea"
        }
    ]
});
