#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and values/ids.xml from the given R classes.

Every resource that res/ defines is pinned to the id that com.valrario.globalapp.R (or
com.pelvenor.view.R) gives it, so the apk that aapt builds matches the R classes the code
compiles against. ids.xml declares each R.id name that the code or a layout uses.
Run from the project's root after adding or removing a resource: python3 tools/res_ids.py
"""
import glob, os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_FILES = ["src/main/java/com/valrario/globalapp/R.java", "src/main/java/com/pelvenor/view/R.java"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "integer": "integer",
              "style": "style", "attr": "attr", "bool": "bool", "string-array": "array",
              "integer-array": "array", "array": "array", "plurals": "plurals"}


def r_ids():
    ids = {}
    for f in R_FILES:
        text = open(os.path.join(ROOT, f), encoding="utf-8").read()
        for cls, body in re.findall(r"class (\w+) \{([^{}]*)\}", text):
            if cls == "styleable":
                continue
            for name, val in re.findall(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", body):
                ids.setdefault((cls, name), int(val, 0))
    return ids


def defined():
    found = set()
    for path in glob.glob(os.path.join(RES, "*/*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.basename(path).split(".")[0]
        if folder != "values":
            found.add((folder, name))
            if path.endswith(".xml"):
                for i in re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()):
                    found.add(("id", i))
            continue
        if os.path.basename(path) in ("public.xml", "ids.xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
            if tag in VALUE_TAGS:
                found.add((VALUE_TAGS[tag], name.replace(".", "_")))
            elif tag == "declare-styleable":
                continue
            elif tag == "item":
                m = re.search(r'<item\s+name="%s"\s+type="(\w+)"|<item\s+type="(\w+)"\s+name="%s"' % (name, name), text)
                if m:
                    found.add((m.group(1) or m.group(2), name))
        for name in re.findall(r'<attr\s+name="(\w+)"\s+format', text):
            found.add(("attr", name))
    return found


def layout_only_ids(have):
    in_layouts, in_values = set(), set()
    for path in glob.glob(os.path.join(RES, "*/*.xml")):
        text = open(path, encoding="utf-8").read()
        if os.path.basename(os.path.dirname(path)).split("-")[0] != "values":
            in_layouts.update(re.findall(r'@\+id/(\w+)', text))
        elif os.path.basename(path) not in ("public.xml", "ids.xml"):
            for a, b in re.findall(r'<item\s+name="(\w+)"\s+type="id"|<item\s+type="id"\s+name="(\w+)"', text):
                in_values.add(a or b)
    return set(n for n in in_layouts - in_values if ("id", n) in have)


def used_ids():
    used = set()
    for path in glob.glob(os.path.join(ROOT, "src/main/java/**/*.java"), recursive=True):
        used.update(re.findall(r"R\.id\.(\w+)", open(path, encoding="utf-8").read()))
    return used


def main():
    ids = r_ids()
    have = defined()
    declared = sorted(n for n in used_ids() if ("id", n) in ids and ("id", n) not in have)
    have.update(("id", n) for n in declared)
    missing = sorted(k for k in have if k not in ids)
    if missing:
        print("not in the R classes, left to aapt's own numbering:", missing, file=sys.stderr)
        have -= set(missing)
    with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/res_ids.py -->\n<resources>\n')
        # also the ids that only layouts give (@+id): aapt checks public.xml before it reads layouts
        f.writelines('    <item type="id" name="%s" />\n' % n for n in sorted(set(declared) | layout_only_ids(have)))
        f.write("</resources>\n")
    with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/res_ids.py: ids as the R classes give them -->\n<resources>\n')
        for t, n in sorted(have, key=lambda k: ids[k]):
            f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, ids[(t, n)]))
        f.write("</resources>\n")
    return 0


if __name__ == "__main__":
    sys.exit(main())
