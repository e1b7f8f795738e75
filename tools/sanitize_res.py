#!/usr/bin/env python3
"""Rewrites unzipped AAR resources (target/aar/*/res) into the syntax Debian's aapt v1 accepts.

Only copies under target/ are touched. Rules: aapt2-only <id>, <macro> and fraction dimens,
android:* attrs with a format inside styleables, duplicate styleable attrs, forward @id refs in
layouts, android:lStar (API 31), and resource dirs qualified -v30 and above.
"""
import os
import re
import shutil
import sys

VERSION_Q = re.compile(r'-v(\d+)(?:$|-)')


def fix_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<item\s+name="android:lStar"\s*>[^<]*</item>', '', text)

    def styleable(m):
        body = m.group(2)
        body = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', body)
        body = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', body)
        seen = set()

        def dedupe(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        body = re.sub(r'<attr\s[^>]*?/>|<attr\s[^>]*?>.*?</attr>', dedupe, body, flags=re.S)
        return m.group(1) + body + m.group(3)
    text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)
    return inline_macros(text, macros)


def inline_macros(text, macros):
    for _ in range(5):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text


def main(root):
    for aar in sorted(os.listdir(root)):
        res = os.path.join(root, aar, 'res')
        if not os.path.isdir(res):
            continue
        for d in list(os.listdir(res)):
            m = VERSION_Q.search(d)
            if m and int(m.group(1)) >= 30:
                shutil.rmtree(os.path.join(res, d))
        macros = {}
        for d in os.listdir(res):
            if not d.startswith('values'):
                continue
            for f in os.listdir(os.path.join(res, d)):
                with open(os.path.join(res, d, f), encoding='utf-8') as fh:
                    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', fh.read(), re.S):
                        macros[m.group(1)] = m.group(2).strip()
        for d in os.listdir(res):
            for f in os.listdir(os.path.join(res, d)):
                if not f.endswith('.xml'):
                    continue
                path = os.path.join(res, d, f)
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                if d.startswith('values'):
                    new = fix_values(text, macros)
                else:
                    new = inline_macros(text, macros)
                    new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
                    if d.startswith('layout'):
                        new = new.replace('"@id/', '"@+id/')
                if new != text:
                    with open(path, 'w', encoding='utf-8') as fh:
                        fh.write(new)


if __name__ == '__main__':
    main(sys.argv[1])
