/*
 * The note page: areas (title, text, floating, collage), block elements (image, video, audio,
 * recording, text) and the audio box, driven by com.htc.doc.layoutEngine through the globals
 * below and reporting back through window.bridge.sendEvent.
 */
(function (window, $) {
    'use strict';

    var TYPES = ['htc-editableArea', 'htc-textArea', 'htc-floatingArea', 'htc-collagearea'];
    var LINE = { 'htc-editableArea': 'htc-editablearea-lineArea', 'htc-textArea': 'htc-textarea-lineArea' };
    var counter = 0;

    function newId(prefix) {
        var id;
        do { id = prefix + (++counter); } while (document.getElementById(id));
        return id;
    }

    function int(v) { return Math.round(Number(v) || 0); }

    function send(sourceType, eventName, data) {
        if (window.bridge) window.bridge.sendEvent(sourceType, eventName, typeof data === 'string' ? data : JSON.stringify(data));
    }

    // Events with a callback go through the 'notify' funnel that Java installs on #contentHost.
    function notify(sourceType, eventName, data, callback) {
        var ev = document.createEvent('Event');
        ev.initEvent('notify', true, true);
        ev.data = $.extend({ sourceType: sourceType, eventName: eventName }, data || {});
        if (callback) ev.data.callback = callback;
        $('#contentHost')[0].dispatchEvent(ev);
    }

    function changed() {
        var doc = window.context.document;
        if (doc) doc._modified = true;
        send('document', 'contentChanged', '{}');
    }

    function boxOf(el) {
        var r = el.getBoundingClientRect();
        return { left: int(r.left + window.scrollX), top: int(r.top + window.scrollY), width: int(r.width), height: int(r.height) };
    }

    function areaOf(node) {
        while (node && node !== document) {
            if (node.nodeType === 1 && $(node).hasClass('htc-area')) return node;
            node = node.parentNode;
        }
        return null;
    }

    function areaType(el) {
        for (var i = 0; i < TYPES.length; i++) if ($(el).hasClass(TYPES[i])) return TYPES[i];
        return null;
    }

    function lineOf(area) { return $(area).children('.htc-lineArea')[0]; }

    // A caret is (area id, character offset in the area's text).

    function textNodes(root) {
        var list = [];
        (function walk(n) {
            for (var c = n.firstChild; c; c = c.nextSibling) {
                if (c.nodeType === 3) list.push(c);
                else if (c.nodeType === 1 && !$(c).hasClass('htc-block')) walk(c);
            }
        })(root);
        return list;
    }

    function pointAt(root, offset) {
        var nodes = textNodes(root), left = offset;
        if (offset < 0) return { node: root, offset: root.childNodes.length };
        for (var i = 0; i < nodes.length; i++) {
            if (left < nodes[i].length) return { node: nodes[i], offset: left };
            left -= nodes[i].length;
        }
        return { node: root, offset: root.childNodes.length };
    }

    function offsetOf(root, node, offset) {
        var r = document.createRange();
        r.setStart(root, 0);
        r.setEnd(node, offset);
        return r.toString().length;
    }

    var caret = null;   // { area, start, end }

    function rangeOf(c) {
        var line = lineOf(document.getElementById(c.area));
        var s = pointAt(line, c.start), e = pointAt(line, c.end);
        var r = document.createRange();
        r.setStart(s.node, s.offset);
        r.setEnd(e.node, e.offset);
        return r;
    }

    function applyCaret(c) {
        caret = c;
        try {
            var sel = window.getSelection();
            sel.removeAllRanges();
            sel.addRange(rangeOf(c));
        } catch (e) { /* no selection support */ }
    }

    // Reads the browser's selection back into the caret model when the user moved it.
    function readSelection() {
        try {
            var sel = window.getSelection();
            if (sel && sel.rangeCount) {
                var r = sel.getRangeAt(0), area = areaOf(r.startContainer), line = area && lineOf(area);
                if (line && $.contains(line, r.startContainer) || line === r.startContainer) {
                    caret = { area: area.id, start: offsetOf(line, r.startContainer, r.startOffset),
                              end: offsetOf(line, r.endContainer, r.endOffset) };
                }
            }
        } catch (e) { /* keep the model */ }
        if (caret && !document.getElementById(caret.area)) caret = null;
        return caret;
    }

    function caretPoint() {
        var c = readSelection();
        if (!c) return { x: 0, y: 0 };
        var box = boxOf(document.getElementById(c.area)), y = box.top;
        try {
            var r = rangeOf(c).getBoundingClientRect();
            if (r && (r.top || r.bottom)) y = int(r.top + window.scrollY);
        } catch (e) { /* no layout */ }
        return { x: box.left, y: y };
    }

    var registry = {};

    function Element(state) { this.s = state; }

    var accessors = ['url', 'orgUrl', 'title', 'duration', 'content', 'width', 'height', 'angle', 'order',
                     'hiddenOverlap', 'disable'];
    var keys = { hiddenOverlap: 'hidden', disable: 'disabled' };
    $.each(accessors, function (i, name) {
        var key = keys[name] || name;
        Element.prototype[name] = function (v) {
            if (arguments.length === 0) return this.s[key];
            this.s[key] = (typeof this.s[key] === 'number') ? Number(v) : v;
            this.render();
            changed();
        };
    });

    $.extend(Element.prototype, {
        id: function () { return this.s.id; },
        type: function () { return this.s.type; },
        owner: function () { return this.s.owner; },
        videoUrl: function () { return this.s.videoUrl; },
        isFreeDrag: function () { return areaType(document.getElementById(this.s.owner)) !== 'htc-editableArea'; },
        isFreeDrawObject: function () { return !!this.s.freeDraw; },
        getDurationText: function () {
            var sec = Math.floor((this.s.duration || 0) / 1000);
            return Math.floor(sec / 60) + ':' + ('0' + sec % 60).slice(-2);
        },
        position: function (x, y) {
            if (arguments.length === 0) return { x: this.s.x, y: this.s.y };
            this.s.x = Number(x); this.s.y = Number(y);
            this.render(); changed();
        },
        scale: function (x, y) {
            if (arguments.length === 0) return { width: this.s.scaleX, height: this.s.scaleY };
            this.s.scaleX = Number(x); this.s.scaleY = Number(y);
            this.render(); changed();
        },
        transform: function (sx, sy, angle, x, y, order) {
            $.extend(this.s, { scaleX: Number(sx), scaleY: Number(sy), angle: Number(angle), x: Number(x), y: Number(y) });
            if (order !== undefined) this.s.order = Number(order);
            this.render(); changed();
        },
        bindingData: function (obj) {
            if (arguments.length === 0) return this.s.bindingData;
            this.s.bindingData = obj; changed();
        },
        polygon: function (points) {
            if (arguments.length === 0) return this.s.polygon;
            this.s.polygon = points; this.render(); changed();
        },
        tranPolygon: function () {
            var s = this.s, rad = (s.angle || 0) * Math.PI / 180, cos = Math.cos(rad), sin = Math.sin(rad);
            var pts = s.polygon && s.polygon.length ? s.polygon : [
                { x: -s.width / 2, y: -s.height / 2 }, { x: s.width / 2, y: -s.height / 2 },
                { x: s.width / 2, y: s.height / 2 }, { x: -s.width / 2, y: s.height / 2 }];
            return $.map(pts, function (p) {
                var px = p.x * s.scaleX, py = p.y * s.scaleY;
                return { x: s.x + px * cos - py * sin, y: s.y + px * sin + py * cos };
            });
        },
        tranBoundingBox: function () {
            var pts = this.tranPolygon(), min = { x: Infinity, y: Infinity }, max = { x: -Infinity, y: -Infinity };
            $.each(pts, function (i, p) {
                min.x = Math.min(min.x, p.x); min.y = Math.min(min.y, p.y);
                max.x = Math.max(max.x, p.x); max.y = Math.max(max.y, p.y);
            });
            return [min, max];
        },
        pointInBoundingBox: function (p) {
            var b = this.tranBoundingBox();
            return p.x >= b[0].x && p.x <= b[1].x && p.y >= b[0].y && p.y <= b[1].y;
        },
        pointInPolygon: function (p) {
            var pts = this.tranPolygon(), inside = false;
            for (var i = 0, j = pts.length - 1; i < pts.length; j = i++) {
                if ((pts[i].y > p.y) !== (pts[j].y > p.y) &&
                    p.x < (pts[j].x - pts[i].x) * (p.y - pts[i].y) / (pts[j].y - pts[i].y) + pts[i].x) inside = !inside;
            }
            return inside;
        },
        dragBegin: function () { $(this.el()).addClass('htc-dragging'); },
        dragTo: function ($area) {
            var area = $area[0];
            if (area && area.id !== this.s.owner) {
                this.s.owner = area.id;
                $(area).children('.htc-blockLayer').append(this.el());
                changed();
            }
        },
        dragEnd: function () { $(this.el()).removeClass('htc-dragging'); },
        destory: function () {
            $(this.el()).remove();
            delete registry[this.s.id];
            changed();
        },
        el: function () { return document.getElementById(this.s.id); },
        // Draws the element: its centre is at (x, y) in its area.
        render: function () {
            var s = this.s, el = this.el();
            if (!el) {
                el = document.createElement('div');
                el.id = s.id;
                el.className = 'htc-block htc-' + s.type;
                el.setAttribute('contenteditable', 'false');
                $(document.getElementById(s.owner)).children('.htc-blockLayer').append(el);
                bindBlock(this, el);
            }
            var w = s.width * s.scaleX, h = s.height * s.scaleY;
            $(el).css({ left: (s.x - w / 2) + 'px', top: (s.y - h / 2) + 'px', width: w + 'px', height: h + 'px',
                        zIndex: s.order, visibility: s.hidden ? 'hidden' : 'visible',
                        transform: 'rotate(' + (s.angle || 0) + 'deg)' });
            $(el).toggleClass('htc-disabled', !!s.disabled);
            if (s.type === 'ImageBlockElement' || s.type === 'ZoeBlockElement') {
                var img = $(el).children('img')[0] || $('<img/>').appendTo(el)[0];
                img.setAttribute('src', s.mask || s.url || '');
            } else if (s.type === 'TextBlockElement') {
                $(el).html(s.content || '');
            } else {
                $(el).text((s.title || '') + (s.type === 'AudioBlockElement' ? ' ' + this.getDurationText() : ''));
            }
        }
    });

    // A tap plays or pauses a recording (an audio block's or the audio box's); played hears the new state.
    function togglePlay(el, id, url, played) {
        var playing = $(el).hasClass('htc-playing');
        notify('audioBlockElement', playing ? 'requestPause' : 'requestPlay', { source: id, audioSrc: url }, function (r) {
            if (!r || !r.result) return;
            $(el).toggleClass('htc-playing', !playing);
            if (played) played(!playing);
        });
    }

    // Java's 'update' events that end playing.
    function playEnded(name) {
        return name === 'updatePause' || name === 'updateStop' || name === 'updateCompletion';
    }

    // Touches on blocks turn into the requests Java answers.
    function bindBlock(element, el) {
        $(el).on('click', function () {
            var s = element.s;
            if (s.type === 'AudioBlockElement') {
                togglePlay(el, s.id, s.url, function (playing) { poll(element, playing, 'audioBlockElement', 'getCurrentTime'); });
            } else if (s.type === 'AudioRecordBlockElement') {
                notify('audioRecordBlockElement', 'requestStop', { source: s.id }, function () { });
            } else if (s.type === 'ZoeBlockElement') {
                notify('zoeBlockElement', 'requestPresent', { source: s.id }, function () { });
            }
        });
        // A double tap on a playing audio block seeks to the tapped point.
        $(el).on('dblclick', function (ev) {
            if (element.s.type !== 'AudioBlockElement' || !$(el).hasClass('htc-playing')) return;
            var box = el.getBoundingClientRect(), percent = box.width ? Math.round(100 * (ev.clientX - box.left) / box.width) : 0;
            notify('audioBlockElement', 'requestSeek', { source: element.s.id, position: percent }, function (r) { showTime(element, r); });
        });
        $(el).on('contextmenu', function () {
            if (element.s.type === 'AudioBlockElement') notify('audioBlockElement', 'requestLongPress', { source: element.s.id });
            return false;
        });
        // Java reports play state changes with 'update' events on the element.
        el.addEventListener('update', function (ev) {
            var name = ev.data && ev.data.eventName;
            if (playEnded(name)) {
                $(el).removeClass('htc-playing');
                poll(element, false);
            }
            if (name === 'updateRecord') {
                $(el).addClass('htc-recording');
                poll(element, true, 'audioRecordBlockElement', 'getDuration');
            }
            if (name === 'updateStop') $(el).removeClass('htc-recording');
        }, false);
    }

    // While an audio block plays (or records), asks Java each second for its time.
    function poll(element, on, sourceType, eventName) {
        if (element.timer) { window.clearInterval(element.timer); element.timer = null; }
        if (!on) return;
        element.timer = window.setInterval(function () {
            if (!element.el()) return poll(element, false);
            notify(sourceType, eventName, { source: element.s.id }, function (r) { showTime(element, r); });
        }, 1000);
    }

    function showTime(element, r) {
        if (!r || r.total === undefined) return;
        var sec = function (ms) { ms = Math.floor((ms || 0) / 1000); return Math.floor(ms / 60) + ':' + ('0' + ms % 60).slice(-2); };
        $(element.el()).text((element.s.title || '') + ' ' + (r.current !== undefined ? sec(r.current) + '/' : '') + sec(r.total));
    }

    function topOrder() {
        var max = 0;
        $.each(registry, function (id, e) { if (e.s.order !== BlockElement.ReserveOrder) max = Math.max(max, e.s.order || 0); });
        return max;
    }

    function createBlock(state) {
        var s = $.extend({ id: newId('block'), url: null, orgUrl: null, mask: null, videoUrl: null, title: '',
                           duration: 0, content: '', width: 0, height: 0, x: 0, y: 0, scaleX: 1, scaleY: 1, angle: 0,
                           order: topOrder() + 1, bindingData: null, polygon: [], hidden: false, disabled: false,
                           freeDraw: false }, state);
        var element = new Element(s);
        registry[s.id] = element;
        element.render();
        return element;
    }

    var BlockElement = window.BlockElement = {
        ReserveOrder: 9999,
        getObject: function (sel) {
            var id = typeof sel === 'string' ? sel.replace(/^#/, '') : (sel && sel[0] && sel[0].id);
            return registry[id];
        }
    };

    function blocksOf(area) {
        var list = [];
        $.each(registry, function (id, e) { if (e.s.owner === area.id) list.push(e); });
        list.sort(function (a, b) { return a.s.order - b.s.order; });
        return list;
    }

    // The collection Java walks: map(fn(index, element)).toArray() and each(fn(element)).
    function blockList(list) {
        return {
            length: list.length,
            map: function (fn) {
                var out = [];
                $.each(list, function (i, e) { var v = fn.call(e, i, e); if (v != null) out.push(v); });
                return { toArray: function () { return out; } };
            },
            each: function (fn) { $.each(list, function (i, e) { fn.call(e, e, i); }); return this; },
            toArray: function () { return list.slice(); }
        };
    }

    function createArea(def, host) {
        var el = $('<div/>').attr('id', def.id).addClass('htc-area ' + def.type)[0];
        if (LINE[def.type]) {
            $('<div class="htc-lineArea" contenteditable="true"/>').addClass(LINE[def.type])
                .attr('data-placeholder', def.placeholder || '').appendTo(el)
                .on('input keyup mouseup', function () { readSelection(); })
                .on('mouseup', function () { typing = false; })
                // a run of typing, up to the next caret move or other edit, is one undo step
                .on('beforeinput', function () { if (!typing) snapshot(); typing = true; })
                .on('input', function () {
                    changed();
                    if (def.maxHeight && this.scrollHeight > def.maxHeight) notify('textArea', 'reachMaxHeight', { source: def.id }, function () { });
                });
        }
        if (def.type === 'htc-collagearea') {
            el.collage = $.extend({ style: 0, cells: def.cells || 4, removable: true }, def.collage);
            // A tap on the empty collage asks for photos (camera or gallery); a filled one opens Java's collage editor.
            $(el).on('click', function () { if (!blocksOf(el).length) $(el).collagearea('triggerPhotoEvent'); });
        }
        $('<div class="htc-blockLayer"/>').appendTo(el);
        $.each(def.widgets || [], function (i, w) { addWidget(el, w); });
        $(host).append(el);
        return el;
    }

    // Template controls: date/time inputs, icon pickers and account rows ask Java for dialogs.
    function addWidget(area, w) {
        var input = $('<input class="htc-widget" readonly/>').addClass('htc-' + w).appendTo(area);
        if (w === 'dateInput') input.on('click', function () {
            var d = new Date();
            notify('dateInput', 'requestDate', { date: { year: d.getFullYear(), month: d.getMonth(), date: d.getDate() } }, function (r) {
                if (r.type === 'onDateSet') { input.val(r.year + '-' + (r.month + 1) + '-' + r.date); changed(); }
            });
        });
        if (w === 'timeInput') input.on('click', function () {
            notify('timeInput', 'requestTime', { time: { hour: 12, minute: 0 } }, function (r) {
                if (r.type === 'onTimeSet') { input.val(r.hour + ':' + ('0' + r.minute).slice(-2)); changed(); }
            });
        });
        if (w === 'iconPicker') input.on('click', function () {
            var icons = window.context.document ? window.context.document._template.icons || [] : [];
            notify('iconPicker', 'requestIcon', { data: $.map(icons, function (p) { return { type: p, path: p, color: '#808080', selected: String(input.val() === p) }; }),
                                                 count: [{ count: String(icons.length) }] }, function (r) {
                if (r.type) { input.val(r.type); changed(); }
            });
        });
        if (w === 'accountItem') {
            input.prop('readonly', false).attr('placeholder', (window.localizator && window.localizator.lookup('template_account_item_hint')) || '');
            input.on('focus', function () { notify('accountTemplate', 'inputFocus', {}); });
            input.on('blur', function () { notify('accountTemplate', 'inputBlur', {}); });
            input.on('dblclick', function () {
                notify('confirmDialog', 'confirmation', {}, function (r) {
                    if (r.confirmInfo === 'OK') { input.val(''); notify('accountTemplate', 'removeItem', {}); changed(); }
                });
            });
        }
    }

    function areaRect(el) {
        var total = boxOf(el), line = lineOf(el), content = line ? boxOf(line) : total;
        var size = parseInt($(line || el).css('font-size'), 10) || 16;
        var height = parseInt($(line || el).css('line-height'), 10) || 2 * size;
        return { total: total, contentArea: content, text: { width: Math.round(size / 4), height: height, size: size } };
    }

    function inRect(b, x, y) { return x >= b.left && x <= b.left + b.width && y >= b.top && y <= b.top + b.height; }

    $.fn.genericarea = function (cmd, a, b) {
        var el = this[0];
        switch (cmd) {
            case 'type': return areaType(el);
            case 'rect': return areaRect(el);
            case 'highlight': this.toggleClass('htc-highlight', !!a); return this;
            case 'getBlockElement': return blockList(el ? blocksOf(el) : []);
            case 'getBlockElementByVertical':
                return blockList($.grep(blocksOf(el), function (e) {
                    var box = e.tranBoundingBox();
                    return b ? box[1].y >= a : box[0].y <= a;
                }));
            case 'hitTest':
                var hit = $.grep(blocksOf(el), function (e) { return e.pointInPolygon(a); });
                return hit.length ? { element: hit[hit.length - 1] } : {};
            case 'removeBlockElement': return this;   // the caller destroys the element
            case 'isEmpty': return blocksOf(el).length === 0 && !$.trim($(lineOf(el) || el).text());
        }
    };

    function lineAreaPlugin(cmd, a, b) {
        var el = this[0];
        switch (cmd) {
            case 'rect': return areaRect(el);
            case 'refresh': case 'measureContentArea': return this;
            case 'option': el.options = el.options || {}; el.options[a] = b; return this;
            case 'disableLineArea': $(lineOf(el)).attr('contenteditable', a ? 'false' : 'true'); return this;
        }
        return this;
    }
    $.fn.editablearea = lineAreaPlugin;
    $.fn.textarea = lineAreaPlugin;

    $.fn.audiobox = function (cmd, v) {
        var el = this[0], s = el.audio = el.audio || { url: '', duration: 0, playMode: false };
        switch (cmd) {
            case 'url': if (v === undefined) return s.url; s.url = v; break;
            case 'duration': if (v === undefined) return s.duration; s.duration = parseInt(v, 10) || 0; break;
            case 'clear': s.url = ''; s.duration = 0; s.playMode = false; break;
            case 'isPlayMode': return s.playMode;
            case 'startPlayMode': s.playMode = true; break;
        }
        $(el).toggleClass('htc-playmode', s.playMode).text(s.url ? (s.duration / 1000 | 0) + 's' : '');
        changed();
        return this;
    };

    // In play mode a tap on the audio box plays (or pauses) its recording, through the audio blocks' requests.
    $('#audiobox').on('click', function () {
        if (this.audio && this.audio.playMode) togglePlay(this, this.id, this.audio.url);
    }).each(function () {
        this.addEventListener('update', function (ev) {
            if (playEnded(ev.data && ev.data.eventName)) $(this).removeClass('htc-playing');
        }, false);
    });

    // Collage: image blocks in a grid of cells; cell i holds the i-th block by order.
    var COLLAGE_STYLES = [{ icon: 'lucy_imagesplit_01', columns: 2 }, { icon: 'lucy_imagesplit_02', columns: 1 },
                          { icon: 'lucy_imagesplit_03', columns: 4 }];

    function cellBox(el, index) {
        var c = el.collage, cols = COLLAGE_STYLES[c.style].columns, rows = Math.ceil(c.cells / cols);
        var box = boxOf(el), w = int((box.width || 540) / cols), h = int((box.height || 540) / rows);
        return { left: (index % cols) * w, top: Math.floor(index / cols) * h, width: w, height: h };
    }

    function layoutCollage(el) {
        $.each(blocksOf(el), function (i, e) {
            var cell = cellBox(el, i);
            $.extend(e.s, { x: cell.left + cell.width / 2, y: cell.top + cell.height / 2, scaleX: cell.width / (e.s.width || cell.width),
                            scaleY: cell.height / (e.s.height || cell.height), angle: 0 });
            e.render();
        });
    }

    $.fn.collagearea = function (cmd, a, b, c, d, e) {
        var el = this[0], blocks = blocksOf(el), byId = function (id) { return registry[id]; };
        switch (cmd) {
            case 'applyTransform':   // (id, left, top, width, height) of the block's picture in its cell
                var t = byId(a);
                if (t) t.transform(d / (t.s.width || d), e / (t.s.height || e), 0, b + d / 2, c + e / 2);
                return this;
            case 'blockInArea': return !!(byId(a) && byId(a).s.owner === el.id);
            case 'getAreaBoundingBox': return boxOf(el);
            case 'getBlockElementCount': return blocks.length;
            case 'getBlockElementId': return blocks[a] ? blocks[a].s.id : null;
            case 'getBoundingBox': return cellBox(el, $.inArray(byId(a), blocks));
            case 'getContainerBoundingBox': return boxOf(el);
            case 'getTransformInfo': var cb = cellBox(el, $.inArray(byId(a), blocks)); return cb;
            case 'getStyles': return $.map(COLLAGE_STYLES, function (s, i) { return { icon: s.icon, index: i, selected: i === el.collage.style }; });
            case 'setStyle': el.collage.style = a % COLLAGE_STYLES.length; layoutCollage(el); changed(); return $.fn.collagearea.call(this, 'getStyles');
            case 'swapBlocks':
                if (blocks[a] && blocks[b]) { var o = blocks[a].s.order; blocks[a].s.order = blocks[b].s.order; blocks[b].s.order = o; layoutCollage(el); changed(); }
                return blocks.length;
            case 'highlight': this.toggleClass('htc-highlight', !!a); return this;
            case 'isHightlightEnabled': return true;
            case 'isRemovable': return !!el.collage.removable;
            case 'removeArea': $.each(blocks, function (i, x) { x.destory(); }); $(el).remove(); changed(); return this;
            case 'removeItem':
                var item = typeof a === 'number' ? blocks[a] : a; if (item) item.destory(); layoutCollage(el); return this;
            case 'serialize': return $.extend({}, el.collage);
            case 'unserialize': $.extend(el.collage, a); layoutCollage(el); return true;
            case 'getCollageData':
                return { count: blocks.length, config: $.extend({}, el.collage), containerBoundingBox: boxOf(el),
                         areaBoundingBox: boxOf(el), isHightlightEnabled: true, isRemovable: !!el.collage.removable,
                         styles: $.fn.collagearea.call(this, 'getStyles') };
            case 'triggerCameraEvent': case 'triggerGalleryEvent': case 'triggerPhotoEvent':
                var limit = Math.max(0, el.collage.cells - blocks.length), lookup = function (key) {
                    return (window.localizator && window.localizator.lookup(key)) || key;
                };
                if (!limit) {
                    notify('confirmDialog', 'requestAlert', { data: { title: lookup('photoblog_limit_areas_title'), message: lookup('photoblog_limit_areas_msg') } }, function () { });
                    return this;
                }
                // the camera fills an empty cell block the editor places its viewfinder over; kept only if a picture was taken
                var camera = cmd !== 'triggerGalleryEvent' ? createBlock({ type: 'ImageBlockElement', owner: el.id }) : null;
                if (camera) layoutCollage(el);
                notify('photoPicker', 'requestPhoto', { data: { areaId: el.id, cameraBlockId: camera ? camera.s.id : null,
                       option: { triggerCameraEvent: 'camera', triggerGalleryEvent: 'gallery' }[cmd] || 'default', limit: limit } }, function (r) {
                    if (camera && !(r && r.cancel === false)) camera.destory();
                    $.each((r && r.list) || [], function (i, p) {   // URLs, or the editor's {url: file path, width, height}
                        var url = p.url ? 'file://' + p.url : p;
                        createBlock({ type: 'ImageBlockElement', owner: el.id, url: url, orgUrl: url, width: p.width || 1, height: p.height || 1 });
                    });
                    layoutCollage(el);
                });
                return this;
        }
    };

    var EditableAreaHelper = window.EditableAreaHelper = { classOfEditablearea: 'htc-editableArea' };
    window.TextAreaHelper = { classOfTextarea: 'htc-textArea' };
    window.FloatingAreaHelper = { classOfFloatingarea: 'htc-floatingArea' };

    function areasOfType(type) {
        return $.grep($('#contentHost .htc-area').toArray(), function (el) { return !type || $(el).hasClass(type); });
    }

    function hits(x, y, w, h, type, fromCentre) {
        var left = fromCentre ? x - w / 2 : x, top = fromCentre ? y - h / 2 : y, out = [];
        $.each(areasOfType(type), function (i, area) {
            var box = boxOf(area);
            $.each(blocksOf(area), function (j, e) {
                var b = e.tranBoundingBox();
                if (b[0].x + box.left <= left + w && b[1].x + box.left >= left && b[0].y + box.top <= top + h && b[1].y + box.top >= top)
                    out.push({ element: e, area: area.id, areaType: areaType(area) });
            });
        });
        return out;
    }

    window.AreaHelper = {
        enumerateArea: function (id) {
            var el = document.getElementById(id), area = el && ($(el).hasClass('htc-area') ? el : areaOf(el));
            if (!area && registry[id]) area = document.getElementById(registry[id].s.owner);
            return area ? [area.id] : [];
        },
        enumerateAreaByXY: function (x, y, type) {
            return $.map(areasOfType(type), function (el) { return inRect(boxOf(el), x, y) ? el.id : null; });
        },
        enumerateAreaBySelection: function (range, className) {
            var area = range ? areaOf(range.startContainer) : null;
            return area && $(area).hasClass(className) ? area.id : null;
        },
        hitTestElement: function (x, y, w, h, type) {
            var found = hits(x, y, w, h, type, true);
            if (found.length) return found[found.length - 1];
            var areas = this.enumerateAreaByXY(x, y, type);
            return areas.length ? { area: areas[0] } : {};
        },
        boundingBoxTestElement: function (x, y, w, h, type) { return this.hitTestElement(x, y, w, h, type); },
        globalBoundingBoxTestElement: function (x, y, w, h) { return hits(x, y, w, h, null, false); },
        getGlobalTopElement: function () { return { order: topOrder() }; }
    };

    var undoStack = [], redoStack = [], typing = false;

    function snapshot() { undoStack.push(JSON.stringify(window.context.document.serialize())); redoStack = []; typing = false; }

    function restore(json) { window.context.document.load(JSON.parse(json)); typing = false; changed(); }

    // The caret's area, or the first text area when the caret is elsewhere.
    function insertableCaret() {
        var c = readSelection();
        if (c && LINE[areaType(document.getElementById(c.area))]) return c;
        var area = areasOfType('htc-editableArea')[0];
        if (!area) return null;
        var len = $(lineOf(area)).text().length;
        applyCaret({ area: area.id, start: len, end: len });
        return caret;
    }

    function insertHTML(html) {
        var c = insertableCaret();
        if (!c) return false;
        snapshot();
        var line = lineOf(document.getElementById(c.area)), r = rangeOf(c);
        r.deleteContents();
        var frag = r.createContextualFragment(html), added = $('<div/>').append(frag.cloneNode(true)).text().length;
        r.insertNode(frag);
        line.normalize();
        var at = Math.min(c.start, c.end) + added;
        applyCaret({ area: c.area, start: at, end: at });
        changed();
        return true;
    }

    function insertBlock(state, x, y, absolute) {
        var c = readSelection(), area = absolute ? areasOfType('htc-floatingArea')[0] : null;
        if (!area && c && areaType(document.getElementById(c.area)) === 'htc-editableArea') area = document.getElementById(c.area);
        if (!area) area = areasOfType('htc-editableArea')[0] || areasOfType('htc-floatingArea')[0];
        if (!area) return null;
        snapshot();
        state.owner = area.id;
        if (x !== undefined && x !== null) { state.x = Number(x); state.y = Number(y); }
        else {
            var p = caretPoint(), box = boxOf(area);
            state.x = (box.width || 540) / 2;
            state.y = p.y - box.top + state.height * (state.scaleY || 1) / 2;
        }
        var element = createBlock(state);
        changed();
        return element;
    }

    function polygonOf(arr) { return $.map(arr || [], function (p) { return { x: Number(p.x), y: Number(p.y) }; }); }

    window.EditingCommander = {
        insertText: function (text) { return insertHTML($('<div/>').text(text).html()); },
        insertHTML: function (html) { return insertHTML(html); },
        insertHandWriting: function (url, w, h) {
            var id = newId('hw');
            insertHTML('<img id="' + id + '" class="htc-handwriting-element" src="' + url + '" width="' + w + '" height="' + h + '"/>');
            return id;
        },
        // (src, mask, width, height, polygon, scaleX, scaleY, angle, linkToSnapshot, quality[, x, y, alignCenter, absolute]):
        // the editor passes 1, 1, 0 there, as transform takes (scaleX, scaleY, angle)
        insertImageBlockElement: function (src, mask, w, h, polygon, sx, sy, angle, link, quality, x, y, center, absolute) {
            return insertBlock({ type: 'ImageBlockElement', url: src, orgUrl: src, mask: mask, width: Number(w), height: Number(h),
                                 polygon: polygonOf(polygon), angle: Number(angle) || 0, scaleX: Number(sx) || 1, scaleY: Number(sy) || 1,
                                 freeDraw: !!absolute },   // only the pen's flattened drawing is placed freely
                               x, y, absolute);
        },
        // (video, snapshot, duration, text, width, height, angle, scaleX, scaleY, linkToSnapshot, quality[, x, y, absolute])
        insertZoeBlockElement: function (video, snap, duration, text, w, h, angle, sx, sy, link, quality, x, y, absolute) {
            return insertBlock({ type: 'ZoeBlockElement', videoUrl: video, url: snap, orgUrl: snap, duration: Number(duration),
                                 title: text || '', width: Number(w), height: Number(h), angle: Number(angle) || 0,
                                 scaleX: Number(sx) || 1, scaleY: Number(sy) || 1 }, x, y, absolute);
        },
        // (src, title, duration, text, scaleX, scaleY, angle, linkToSnapshot, quality[, x, y, absolute])
        insertAudioBlockElement: function (src, title, duration, text, sx, sy, angle, link, quality, x, y, absolute) {
            return insertBlock({ type: 'AudioBlockElement', url: src, title: title, duration: Number(duration), width: 240, height: 60 },
                               x, y, absolute);
        },
        // (src, title, text, scaleX, scaleY, angle, linkToSnapshot, quality[, x, y, absolute])
        insertAudioRecordBlockElement: function (src, title, text, sx, sy, angle, link, quality, x, y, absolute) {
            return insertBlock({ type: 'AudioRecordBlockElement', url: src, title: title, width: 240, height: 60 }, x, y, absolute);
        },
        // (content, height, angle, scaleX, scaleY, linkToSnapshot, quality[, x, y, absolute])
        insertTextBlockElement: function (content, h, angle, sx, sy, link, quality, x, y, absolute) {
            return insertBlock({ type: 'TextBlockElement', content: String(content), width: 200, height: Number(h) }, x, y, absolute);
        },
        insertPlaceHolderBlockElement: function (polygon, angle, sx, sy, link, quality) {
            return insertBlock({ type: 'PlaceHolderBlockElement', polygon: polygonOf(polygon), width: 100, height: 100,
                                 angle: Number(angle) || 0, scaleX: Number(sx) || 1, scaleY: Number(sy) || 1 });
        },
        canUndo: function () { return undoStack.length > 0; },
        canRedo: function () { return redoStack.length > 0; },
        undo: function () {
            if (!undoStack.length) return;
            redoStack.push(JSON.stringify(window.context.document.serialize()));
            restore(undoStack.pop());
        },
        redo: function () {
            if (!redoStack.length) return;
            undoStack.push(JSON.stringify(window.context.document.serialize()));
            restore(redoStack.pop());
        }
    };

    window.SelectionHelper = {
        getSelectionPosition: function (filter) {
            var c = readSelection(), range = null;
            if (!c) return { startPath: '', startOffset: -1, endPath: '', endOffset: -1 };
            try { range = rangeOf(c); } catch (e) { /* area gone */ }
            var result = { startPath: c.area, startOffset: c.start, endPath: c.area, endOffset: c.end };
            var extra = filter ? filter(range) : null;
            if (extra) result.extra = extra;
            return result;
        },
        setSelectionPosition: function (id, offset, id2, offset2) {
            if (!document.getElementById(id)) return;
            applyCaret({ area: id, start: offset, end: id2 === id ? offset2 : offset });
        },
        setSelectionToInsertableArea: function () { insertableCaret(); },
        getSelectionPoint: function () { return caretPoint(); },
        getSelectionScrollPosition: function () { return caretPoint().y; },
        setSelectionPoint: function (x, y) {
            var ids = AreaHelper.enumerateAreaByXY(x, y, 'htc-editableArea');
            if (ids.length) { var len = $(lineOf(document.getElementById(ids[0]))).text().length; applyCaret({ area: ids[0], start: len, end: len }); }
        },
        moveSelection: function (x) {
            var c = readSelection();
            if (c) { var at = Math.max(0, c.end + x); applyCaret({ area: c.area, start: at, end: at }); }
        },
        removeSelection: function () { caret = null; try { window.getSelection().removeAllRanges(); } catch (e) { /* none */ } },
        removeSelectionRange: function () { var c = readSelection(); if (c) applyCaret({ area: c.area, start: c.end, end: c.end }); },
        scrollToSelection: function () { window.scrollTo(0, Math.max(0, caretPoint().y - 100)); }
    };

    var templates = {};
    window.registerTemplate = function (def) { templates[def.name] = def; };

    function Doc(template, name) {
        this._template = { def: template, name: name, icons: template.icons || [],
                           getTemplateProps: function () { return $.extend({}, template.props); } };
        this._modified = false;
        this.build(template);
    }

    $.extend(Doc.prototype, {
        build: function (template) {
            var host = $('#contentHost').empty().attr('class', 'htc-template-' + template.name)[0];
            $(host).css(template.style || {});
            $.each(template.areas, function (i, def) { createArea(def, host); });
            registry = {};
            undoStack = []; redoStack = [];
            caret = null;
        },
        load: function (content) {
            var self = this;
            $.each(registry, function (id, e) { $(e.el()).remove(); });
            registry = {};
            $('#contentHost .htc-lineArea').empty();
            if (!content) return;
            var firstText = areasOfType('htc-editableArea')[0];
            $.each(content.areas || {}, function (id, a) {
                var el = document.getElementById(id);
                if (!el) {   // an area the current template lacks: its text goes to the first text area
                    if (firstText && a.html) $(lineOf(firstText)).append(a.html);
                    el = firstText;
                    if (!el) return;
                } else if (a.html !== undefined && lineOf(el)) $(lineOf(el)).html(a.html);
                $.each(a.blocks || [], function (i, s) { createBlock($.extend({}, s, { owner: el.id })); });
                if (a.collage && el.collage) { $.extend(el.collage, a.collage); layoutCollage(el); }
                $.each(a.widgets || [], function (i, v) { $($(el).children('.htc-widget')[i]).val(v); });
            });
            if (content.audiobox) { $('#audiobox')[0].audio = $.extend({ playMode: !!content.audiobox.url }, content.audiobox); $('#audiobox').audiobox(); }
            self._modified = false;
        },
        serialize: function () {
            var areas = {};
            $('#contentHost .htc-area').each(function () {
                var line = lineOf(this), a = { type: areaType(this) };
                if (line) a.html = line.innerHTML;
                a.blocks = $.map(blocksOf(this), function (e) { var s = $.extend({}, e.s); delete s.owner; return s; });
                if (this.collage) a.collage = $.extend({}, this.collage);
                a.widgets = $.map($(this).children('.htc-widget').toArray(), function (i) { return i.value; });
                areas[this.id] = a;
            });
            var box = $('#audiobox')[0].audio, resource = {};
            // the files the note uses, under the key ResourceManager counts at each save (it deletes the rest)
            $('#contentHost img.htc-handwriting-element').each(function () { resource[this.id] = this.getAttribute('src'); });
            $.each(registry, function (id, e) {
                $.each(['url', 'orgUrl', 'mask', 'videoUrl'], function (i, k) { if (e.s[k]) resource[id + '.' + k] = String(e.s[k]); });
            });
            if (box && box.url) resource.audiobox = box.url;
            return { version: 1, template: this._template.name, areas: areas, resource: resource,
                     audiobox: box ? { url: box.url, duration: box.duration } : null };
        },
        stringify: function () {
            return $.map($('#contentHost .htc-lineArea').toArray(), function (l) { return $.trim($(l).text()) || null; }).join('\n');
        },
        isModified: function () { return this._modified; },
        cleanModified: function () { this._modified = false; },
        isEmpty: function () {
            var box = $('#audiobox')[0].audio;
            return !$.trim($('#contentHost .htc-lineArea').text()) && $.isEmptyObject(registry) && !(box && box.url);
        },
        changeLocale: function () {
            $('#contentHost .htc-lineArea').each(function () {
                var key = $(this).attr('data-placeholder');
                var text = key && window.localizator ? window.localizator.lookup(key) : null;
                if (text) $(this).attr('data-placeholder-text', text);
            });
            $('body').attr('dir', window.localizator && window.localizator.isRTL() ? 'rtl' : 'ltr');
        },
        disablePointer: function (b) { $('#contentHost').toggleClass('htc-nopointer', !!b); },
        contentHeight: function (h) {
            if (arguments.length) { $('#contentHost').css('min-height', h + 'px'); return; }
            return Math.max(int($('#contentHost')[0].scrollHeight), boxOf($('#contentHost')[0]).height);
        },
        getLastTextNotdeBottom: function (node) {
            var nodes = $.grep(textNodes(node || document.body), function (t) { return $.trim(t.data); });
            if (!nodes.length) return 0;
            var r = document.createRange();
            r.selectNodeContents(nodes[nodes.length - 1]);
            return int(r.getBoundingClientRect().bottom + window.scrollY);
        },
        changeTemplate: function (url, name) {
            var self = this, content = self.serialize();
            loadTemplate(url, name, function (template) {
                if (!template) return;
                self._template.def = template;
                self._template.name = name;
                self._template.getTemplateProps = function () { return $.extend({}, template.props); };
                self.build(template);
                self.load(content);
                changed();
            });
        },
        cuttablePoint: function (y) {
            var elements = $.map(hits(0, y, 100000, 1, null, false), function (h) { return h.element; });
            var top = y, bottom = y;
            $.each(elements, function (i, e) { var b = e.tranBoundingBox(); top = Math.min(top, int(b[0].y)); bottom = Math.max(bottom, int(b[1].y)); });
            return { top: top, bottom: bottom, elements: elements };
        },
        cut: function (y) {
            var point = this.cuttablePoint(y);
            point.elements = $.map(point.elements, function (e) { return e.id(); });
            return point;
        },
        // Sends document/exportHtml with the page as plain HTML and the files it refers to.
        exportHtml: function (altImages, ticket) {
            var alt = {};
            try { alt = JSON.parse(altImages) || {}; } catch (e) { alt = {}; }
            if (typeof alt !== 'object') alt = {};
            var resources = {}, handwriting = [], audio = [], n = 0;
            function rel(url) {
                if (!url) return '';
                // a clip keeps its own name: HtmlExporter names its thumbnail after it
                if (!resources[url]) resources[url] = (/\.mp4$/i.test(url) ? '' : (++n) + '_') + url.split('/').pop();
                return resources[url];
            }
            var out = $('<div class="htc-export"/>');
            $('#contentHost .htc-area').each(function () {
                var area = $('<div/>').addClass(this.className).appendTo(out), line = lineOf(this);
                if (line) {
                    var copy = $('<div/>').addClass(line.className).html(line.innerHTML).appendTo(area);
                    copy.find('img').each(function () {
                        var src = $(this).attr('src');
                        if ($(this).hasClass('htc-handwriting-element')) handwriting.push(src);
                        $(this).attr('src', rel(alt[src] || src));
                    });
                }
                $.each(blocksOf(this), function (i, e) {
                    var s = e.s, block = $('<div class="htc-block"/>').addClass('htc-' + s.type).attr('style', $(e.el()).attr('style')).appendTo(area);
                    if (s.type === 'ImageBlockElement') $('<img/>').attr('src', rel(alt[s.url] || s.url)).appendTo(block);
                    else if (s.type === 'ZoeBlockElement') $('<a/>').attr('href', rel(s.videoUrl)).append($('<img/>').attr('src', rel(s.url))).appendTo(block);
                    else if (s.type === 'AudioBlockElement' || s.type === 'AudioRecordBlockElement') {
                        audio.push({ url: rel(s.url), title: s.title, duration: s.duration });
                        $('<a class="htc-audio"/>').attr('href', rel(s.url)).text(s.title || e.getDurationText()).appendTo(block);
                    } else block.html(s.content || '');
                });
            });
            send('document', 'exportHtml', { result: { html: out[0].outerHTML, contentHeight: this.contentHeight(),
                 resources: resources, handwriting: handwriting, audio: audio, ticketId: Number(ticket) } });
        },
        startPresent: function () { $('#contentHost').addClass('htc-present'); },
        stopPresent: function () { $('#contentHost').removeClass('htc-present'); },
        destroy: function () { $('#contentHost').empty(); registry = {}; caret = null; }
    });

    function loadTemplate(url, name, done) {
        if (templates[name]) return done(templates[name]);
        var script = document.createElement('script');
        script.onload = function () { done(templates[name] || null); };
        script.onerror = function () { done(null); };
        script.src = url;
        document.head.appendChild(script);
    }

    window.context = { document: null };

    // Reads what Java put on the data bridge and builds the note; 'loaded' carries '' on success
    // and an error code otherwise.
    window.loadContext = function () {
        var helper = window.dataBridgeHelper, name = helper.get('templateName'), content = helper.get('content');
        if (window.context.document) { window.context.document.destroy(); window.context.document = null; }
        loadTemplate(helper.get('templatePath'), name, function (template) {
            if (!template) return send('document', 'loaded', 'templateError');
            var doc = new Doc(template, name);
            try {
                doc.load(content ? JSON.parse(content) : null);
            } catch (e) {
                return send('document', 'loaded', 'contentError');
            }
            window.context.document = doc;
            doc.changeLocale();
            send('document', 'loaded', '');
        });
    };

    window.rangy = { getSelection: function () { return window.getSelection(); } };

    window.showFPS = function () {
        var frames = 0, start = Date.now();
        (function tick() {
            frames++;
            if (Date.now() - start >= 1000) { console.log('fps ' + frames); frames = 0; start = Date.now(); }
            if (window.requestAnimationFrame) window.requestAnimationFrame(tick);
        })();
    };

    // Loaded at the end of the body: the page is ready for Java.
    send('context', 'init', '{}');
})(window, jQuery);
