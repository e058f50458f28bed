// Part of the stand-in hosts (see README): the plugin's desktop mini view over its REST API.
// Hash routes: #list, #notification/<aggregateKey>, #tasks, #tasks/done, #task/<id>; ?max=N groups
// per load. Keys: list j/k, o opens; drilldown j/k (groups), n/p (items), o opens, u back.
// body.busy is set while anything is in flight, body.ready once loaded (page objects wait on it).
var max = +new URLSearchParams(location.search).get('max') || 20;
var groups = [], cur = 0, dd = null, focusOf = {}, done = false, busy = 0, tasksById = {};

function $(s) { return document.querySelector(s); }
function key(g) { return g.item.aggregateKey; }
function last(g) { return g.notifications[g.notifications.length - 1]; }
function noTask(n) { return n.pinned || n.action == 'task.assign'; }
function focused() { return dd.g.notifications.find(x => x.id == focusOf[key(dd.g)]); }

async function run(f)
{
    busy++;
    B.classList.add('busy');
    try { await f(); } catch (e) { console.error(e); }
    if (!--busy) B.classList.remove('busy');
}

function show(id) { ['list-view', 'drill', 'tasks', 'detail'].forEach(v => document.getElementById(v).hidden = v != id); }
function go(hash) { history.replaceState(null, '', '#' + hash); return run(render); }
function goKey(i) { return go('notification/' + encodeURIComponent(key(groups[i]))); }
function goTasks() { return go(done ? 'tasks/done' : 'tasks'); }

async function render()
{
    var m = location.hash.match(/^#(\w+)\/?(.*)$/) || [];
    var i = groups.findIndex(g => key(g) == decodeURIComponent(m[2]));
    if (m[1] == 'notification' && i >= 0) await drillTo(i);
    else if (m[1] == 'tasks') { done = m[2] == 'done'; await tasks(); }
    else if (m[1] == 'task') await detail(m[2]);
    else list();
}

async function load(n)
{
    var keys = groups.map(key), all = await api('GET', 'notification/nested?limit=' + (groups.length + n));
    groups = groups.concat(all.filter(g => keys.indexOf(key(g)) < 0).slice(0, n));
}

function ago(t)
{
    var s = (Date.now() - t) / 1000, u = [[86400, 'day'], [3600, 'hour'], [60, 'minute']].find(x => s >= x[0]);
    return u ? Math.floor(s / u[0]) + ' ' + u[1] + (s >= 2 * u[0] ? 's' : '') + ' ago' : 'just a moment ago';
}

function list()
{
    show('list-view');
    $('#list').innerHTML = groups.map((g, i) => '<li class="notification' + (i == cur ? ' focused' : '')
        + (g.notifications.some(n => !n.read) ? ' unread' : '') + (last(g).pinned ? ' pinned' : '') + '" data-do="open" data-i="'
        + i + '"><span class="title">' + h(groupText(g)) + '</span> <span class="time">' + ago(last(g).created) + '</span></li>').join('');
}

// Opening a group marks it read; what was read before stays collapsed behind "N older ...".
async function drillTo(i)
{
    var g = groups[cur = i], ns = g.notifications, n = last(g), unread = ns.filter(x => !x.read), first = ns.indexOf(unread[0]);
    var d = dd = {g: g, fresh: unread.length > 0, start: first < 0 ? ns.length - 1 : first, task: null};
    unread.forEach(x => x.read = true);
    drill();
    if (unread.length) await api('PUT', 'notification/read', unread.map(x => x.id));
    if (n.globalId && !noTask(n)) d.task = await api('GET', 'task/globalId/' + encodeURIComponent(n.globalId));
    if (d == dd) drill();
}

function drill()
{
    show('drill');
    var d = dd, g = d.g, ns = g.notifications, n = last(g), it = g.item, vis = ns.slice(d.start);
    var f = vis.find(x => x.id == focusOf[key(g)]) || vis[0], md = n.metadata || {};
    var on = ' on this ' + (n.entity || 'item');
    var opener = url => url ? '<a class="action" href="' + h(url) + '" target="_blank">Open</a>' : '';
    focusOf[key(g)] = f.id;
    $('#drill').innerHTML = '<a class="back" data-do="back">Back</a>'
        + (it.title ? '<h3 class="header"><span class="item-title">' + h(it.title) + '</span></h3>' : '')
        + '<div class="action-text">' + count(ns.length, d.fresh ? ' new ' : ' ', n) + on + '</div><div class="group-actions">'
        + (noTask(n) ? '' : '<a class="action task-button' + (d.task ? ' has-task' : '') + '" data-do="task">'
            + (d.task ? 'View task' : 'Add to tasks') + '</a> ')
        + ('watching' in md ? '<a class="action" data-do="watch">' + (md.watching ? 'Stop Watching' : 'Watch') + '</a> ' : '')
        + opener(it.url) + '</div>' + (d.start ? '<a class="older" data-do="expand">' + count(d.start, ' older ', n) + on + '</a>' : '')
        + vis.map(x => '<div class="item' + (x == f ? ' focused' : '') + '" data-do="focus" data-id="' + x.id + '"><span class="title">'
            + h(user(x) ? user(x) + ' ' + words(x)[0] + ' this' : x.title) + '</span> <span class="actions">' + opener(x.url)
            + '</span></div>').join('');
}

function step(s)
{
    var ns = dd.g.notifications, i = ns.indexOf(focused()) + s;
    if (i < 0 || i >= ns.length) return;
    dd.start = i < dd.start ? 0 : dd.start;
    focusOf[key(dd.g)] = ns[i].id;
    drill();
}

async function watch()
{
    var n = last(dd.g);
    var md = await api('POST', 'action', {id: n.id, application: n.application, target: 'object',
        qualifiedAction: n.application + '.' + n.entity + '.' + (n.metadata.watching ? 'unwatch' : 'watch')});
    if (md) n.metadata = md;
    drill();
}

async function task()
{
    var d = dd, n = last(d.g);
    if (d.task) return go('task/' + d.task.id);
    await api('PUT', 'notification/' + n.id + '/status', 'TODO');
    d.task = n.globalId ? await api('GET', 'task/globalId/' + encodeURIComponent(n.globalId)) : null;
    drill();
}

async function tasks()
{
    var all = await api('GET', 'task');
    show('tasks');
    $('#tasks').classList.toggle('completed', done);
    all.forEach(t => tasksById[t.id] = t);
    $('#task-list').innerHTML = all.filter(t => (t.status == 'DONE') == done).map(t => '<li class="task"><input type="checkbox" '
        + 'class="complete" data-do="complete" data-id="' + t.id + '"' + (done ? ' checked' : '') + '> <a class="title" data-do="detail" '
        + 'data-id="' + t.id + '">' + h(t.title) + '</a></li>').join('');
}

async function detail(id)
{
    var t = await api('GET', 'task/' + id);
    show('detail');
    $('#detail').innerHTML = !t ? 'No such task' : '<a class="back" data-do="tab">Back</a><h3 class="title">' + h(t.title)
        + '</h3><textarea class="notes"></textarea><br><button class="save" data-do="save" data-id="' + t.id + '">Save</button> '
        + '<a class="delete" data-do="del" data-id="' + t.id + '">Delete</a>';
    if (t) $('#detail .notes').value = t.notes || '';
}

var act = {
    open: el => goKey(+el.dataset.i),
    back: () => go('list'),
    focus: el => { focusOf[key(dd.g)] = +el.dataset.id; drill(); },
    expand: () => { dd.start = 0; drill(); },
    more: async () => { await load(max); list(); },
    tab: el => el.dataset.to == 'list' ? go('list') : goTasks(),
    toggle: () => go(done ? 'tasks' : 'tasks/done'),
    detail: el => go('task/' + el.dataset.id),
    complete: async el => {
        var t = tasksById[el.dataset.id];
        t.status = t.status == 'DONE' ? 'TODO' : 'DONE';
        await api('PUT', 'task/' + t.id, t);
        await tasks();
    },
    save: async el => { await api('PUT', 'task/' + el.dataset.id + '/notes', $('#detail .notes').value, true); await detail(el.dataset.id); },
    del: async el => { await api('DELETE', 'task/' + el.dataset.id); await goTasks(); },
    watch: watch,
    task: task
};

document.addEventListener('click', e => {
    var el = e.target.closest('[data-do]');
    if (el)
    {
        run(() => act[el.dataset.do](el));
    }
});

document.addEventListener('keydown', e => {
    var k = e.key, note = e.target.id == 'new-note';
    if (note && k == 'Enter' && e.target.value)
    {
        run(async () => { await api('POST', 'task', {title: e.target.value, status: 'TODO'}); e.target.value = ''; await tasks(); });
    }
    if (/INPUT|TEXTAREA/.test(e.target.tagName) || e.ctrlKey || e.altKey || e.metaKey) return;
    if (!$('#list-view').hidden)
    {
        if (k == 'j' || k == 'k') { cur = Math.max(0, Math.min(groups.length - 1, cur + (k == 'j' ? 1 : -1))); list(); }
        if ((k == 'o' || k == 'Enter') && groups.length) run(() => goKey(cur));
    }
    else if (!$('#drill').hidden)
    {
        var i = cur + (k == 'j') - (k == 'k');
        if (i != cur && i >= 0 && i < groups.length) run(() => goKey(i));
        if (k == 'n' || k == 'p') step(k == 'n' ? 1 : -1);
        if (k == 'o' || k == 'Enter') window.open(focused().url || 'about:blank');
        if (k == 'u' || k == 'Escape') run(() => go('list'));
    }
});

run(async () => { await load(max); await render(); B.classList.add('ready'); });
