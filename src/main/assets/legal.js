// The functions PrivacyActivity calls once a page has loaded: each shows what it is given.
function fill(cls, value) {
    var items = document.getElementsByClassName(cls);
    for (var i = 0; i < items.length; i++) {
        items[i].textContent = value;
    }
}
function setCompany(name) { fill("company", name); }
function textModify(name) { fill("app", name); }
function setQQ(qq) { fill("qq", qq); }
function setVipContent(content) { fill("vipContent", content); }
function setqq(qq) { fill("qq", qq); }
