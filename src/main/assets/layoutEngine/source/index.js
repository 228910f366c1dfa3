/* Exported note: turns the audio links listed in resources.js into players. */
(function () {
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
