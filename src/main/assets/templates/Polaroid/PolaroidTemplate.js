/* Note template PolaroidTemplate: its areas and what the editor may insert into it. */
registerTemplate({
    "name": "PolaroidTemplate",
    "props": {
        "audioBox": true,
        "inlineImage": false,
        "inlineAudio": false,
        "insertPhotoLimit": 1,
        "preferImageSize": 540
    },
    "style": {
        "background-color": "rgb(96, 76, 67)",
        "color": "#f0f0f0"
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
            "cells": 1
        },
        {
            "id": "area0",
            "type": "htc-floatingArea"
        }
    ]
});
