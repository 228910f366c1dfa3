/* Exported note: puts in the small pictures (the note's and the page's own) resources.js carries as data and turns the audio links it lists into players. */
(function () {
    var inlined = (typeof images !== 'undefined') ? images : {};
    var pictures = document.querySelectorAll('img');
    for (var k = 0; k < pictures.length; k++) {
        if (inlined[pictures[k].getAttribute('src')]) pictures[k].src = inlined[pictures[k].getAttribute('src')];
    }
    var list = (typeof audios !== 'undefined') ? audios : [];
    for (var i = 0; i < list.length; i++) {
        var links = document.querySelectorAll('a.htc-audio[href="' + list[i].url + '"]');
        for (var j = 0; j < links.length; j++) {
            var player = document.createElement('audio');
            player.controls = true;
            player.src = list[i].url;
            player.title = list[i].title || '';
            links[j].parentNode.replaceChild(player, links[j]);
        }
    }
})();
