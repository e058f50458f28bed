// Part of the stand-in hosts (see README): the plugin's mobile view over its REST API and the
// host's stream. Hash routes: #dashboard, #content/<id>, #notifications, #notification/<aggregateKey>,
// #tasks, #tasks/completed, #task/<id>. Every navigation (links, back button) is a history entry
// rendered on popstate; body data-route is the hash last rendered, data-ready counts renders.
var seq = 0;

function $(id) { return document.getElementById(id); }

async function render()
{
    if (!location.hash) history.replaceState(null, '', '#dashboard');
    var my = ++seq, hash = location.hash, m = hash.match(/^#(\w+)\/?(.*)$/), name = V[m[1]] ? m[1] : 'dashboard';
    $('flyout').hidden = true;
    var html = await V[name](decodeURIComponent(m[2]));
    if (my != seq) return;
    $(name).innerHTML = html;
    document.querySelectorAll('main > section').forEach(s => s.hidden = s.id != name);
    B.dataset.route = hash;
    B.dataset.ready = my;
}

var V = {
    dashboard: async () => '<ul id="stream">' + (await api('GET', C + '/rest/mobile/1.0/stream')).map(p =>
        '<li><a href="#content/' + p.id + '">' + h(p.title) + '</a></li>').join('') + '</ul>',

    content: async id =>
    {
        var p = await api('GET', C + '/rest/mobile/1.0/content/' + id);
        return p ? '<h2 id="content-title">' + h(p.title) + '</h2><div id="content-body">' + p.content + '</div>' : 'No such page';
    },

    notifications: async () => '<ul id="notification-list">' + (await api('GET', 'notification/nested')).map(g =>
    {
        var n = g.notifications[g.notifications.length - 1], unread = g.notifications.some(x => !x.read);
        return '<li class="notification' + (unread ? ' unread' : '') + (n.pinned ? ' pinned' : '') + '"><a href="#notification/'
            + encodeURIComponent(g.item.aggregateKey) + '">' + h(groupText(g)) + '</a></li>';
    }).join('') + '</ul>',

    // Opening a group marks it read; what was read before stays collapsed behind "N older ...".
    notification: async key =>
    {
        var g = (await api('GET', 'notification/nested')).find(x => x.item.aggregateKey == key);
        if (!g) return 'No such notification';
        var ns = g.notifications, n = ns[ns.length - 1], it = g.item, unread = ns.filter(x => !x.read);
        var older = ns.length - Math.max(unread.length, 1), on = ' on this ' + (n.entity || 'item');
        var task = n.globalId ? await api('GET', 'task/globalId/' + encodeURIComponent(n.globalId)) : null;
        var open = url => url ? '<a href="' + h(url) + '">Open</a>' : '';
        if (unread.length) await api('PUT', 'notification/read', unread.map(x => x.id));
        return (it.title ? '<div id="header"><h2 id="item-title">' + h(it.title) + '</h2><span class="actions">' + open(it.url) + '</span></div>' : '')
            + '<p id="action-text">' + count(ns.length, unread.length ? ' new ' : ' ', n) + on + '</p>'
            + (task ? '<a id="open-task" href="#task/' + task.id + '">Open task</a>' : n.pinned || n.action == 'task.assign' ? ''
                : '<button id="create-task" data-do="task" data-id="' + n.id + '">Add to tasks</button>')
            + (older ? '<a id="older" data-do="expand">' + count(older, ' older ', n) + on + '</a>' : '')
            + '<ul id="items">' + ns.map((x, i) => '<li' + (i < older ? ' hidden' : '') + '><a class="title"'
                + (x.metadata && x.metadata.username ? ' href="' + C + '/display/~' + h(x.metadata.username) + '"' : '') + '>'
                + h(user(x) || x.title) + '</a> <span class="actions">' + (x.action == 'task.assign' && task
                    ? open(x.url || it.url || '#') + ' <a href="#task/' + task.id + '">View task</a>' : open(x.url))
                + '</span></li>').join('') + '</ul>';
    },

    tasks: async card =>
    {
        var done = card == 'completed', all = await api('GET', 'task');
        return '<input id="note"> <button id="add" data-do="add">Add</button> <a id="view-todo" href="#tasks">To do</a> '
            + '<a id="view-completed" href="#tasks/completed">Completed</a><ul class="card" id="' + (done ? 'completed' : 'todo') + '">'
            + all.filter(t => (t.status == 'DONE') == done).map(t => '<li><a class="title" href="#task/' + t.id + '">' + h(t.title)
                + '</a>' + (done ? '' : ' <button class="complete" data-do="complete" data-id="' + t.id + '">Done</button>') + '</li>').join('')
            + '</ul>';
    },

    task: async id =>
    {
        var t = await api('GET', 'task/' + id);
        return !t ? 'No such task' : '<h2 id="task-title">' + h(t.title) + '</h2><textarea id="notes">' + h(t.notes)
            + '</textarea> <button id="save-notes" data-do="notes" data-id="' + id + '">Save</button> '
            + '<button id="delete" data-do="del" data-id="' + id + '">Delete</button>';
    }
};

var DO = {
    back: () => history.back(),
    menu: () => $('flyout').hidden = false,
    expand: () => document.querySelectorAll('#items > li, #older').forEach(e => e.hidden = e.id == 'older'),
    task: async e => { await api('PUT', 'notification/' + e.dataset.id + '/status', 'TODO'); render(); },
    add: async () => { await api('POST', 'task', {title: $('note').value, status: 'TODO'}); render(); },
    complete: async e =>
    {
        var t = await api('GET', 'task/' + e.dataset.id);
        t.status = 'DONE';
        await api('PUT', 'task/' + t.id, t);
        e.parentNode.classList.add('done');
    },
    notes: async e => { await api('PUT', 'task/' + e.dataset.id + '/notes', $('notes').value, true); $('notes').className = 'saved'; },
    // Replacing the deleted task's entry leaves no way back to it.
    del: async e => { await api('DELETE', 'task/' + e.dataset.id); location.replace('#tasks'); }
};

// While the flyout is open, a click outside it only closes it.
document.addEventListener('click', e =>
{
    var f = $('flyout'), d = e.target.dataset.do;
    if (!f.hidden && !f.contains(e.target))
    {
        f.hidden = true;
        e.preventDefault();
        e.stopPropagation();
    }
    else if (d) DO[d](e.target);
}, true);
document.addEventListener('input', e => e.target.classList.remove('saved'));
addEventListener('popstate', render);
render();
