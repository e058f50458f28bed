// Part of the stand-in hosts (see README): what the plugin's desktop and mobile views share: the
// REST API and the words of a notification group.
var C = location.pathname.split('/plugins/')[0], R = C + '/rest/mywork/1/', B = document.body;
var W = {comment: ['commented on', 'comment'], share: ['shared', 'share'], 'task.assign': ['assigned', 'task']};

function h(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); }
function words(n) { return W[n.action] || [n.action || 'sent', 'notification']; }
function user(n) { return n.metadata && n.metadata.user; }
function count(k, s, n) { return k + s + words(n)[1] + (k > 1 ? 's' : ''); }

// A path that starts with '/' is the host's own, else the plugin's.
function api(method, path, body, plain)
{
    return fetch(path[0] == '/' ? path : R + path, {method: method, body: body === undefined ? undefined : plain ? body : JSON.stringify(body),
        headers: {'Content-Type': plain ? 'text/plain' : 'application/json', Accept: 'application/json'}})
        .then(r => r.status == 200 ? r.json() : null);
}

// "User commented on X" for one notification, "2 new comments on X" for more (until seen), else
// the notification's own title.
function groupText(g)
{
    var ns = g.notifications, n = ns[ns.length - 1], t = g.item.title;
    if (ns.length > 1) return count(ns.length, ns.some(x => !x.read) ? ' new ' : ' ', n) + ' on ' + t;
    return user(n) && t ? user(n) + ' ' + words(n)[0] + ' ' + t : n.title || t;
}
