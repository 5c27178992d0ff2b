#!/usr/bin/env python3
"""Puts the framework attributes of later APIs that prepare.py took out of the libraries'
styleables back into each R.java that aapt wrote, so that a library's code finds the index it
reads (for example androidx.core's ColorStateListItem_android_lStar) and the host, which knows
the attribute, reads its value.

Usage: patch_r.py <generated R folder> <dropped-attrs.txt>
"""
import os
import re
import sys

# the attributes' public ids, as android.R.attr gives them
ATTR_IDS = {'lStar': 0x01010647}

r_dir, dropped_file = sys.argv[1], sys.argv[2]
with open(dropped_file, encoding='utf-8') as fh:
    dropped = [line.split() for line in fh if line.strip()]


def patch(text, styleable, attr):
    array = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % styleable, text)
    if array is None or attr not in ATTR_IDS:
        return text
    ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', array.group(2))]
    new_ids = sorted(ids + [ATTR_IDS[attr]])
    # each old index moves to where its id now stands
    moved = {old: new_ids.index(value) for old, value in enumerate(ids)}
    body = '\n            ' + ', '.join('0x%08x' % v for v in new_ids) + '\n        '
    text = text[:array.start(2)] + body + text[array.end(2):]
    text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable,
                  lambda m: '%s%d;' % (m.group(1), moved[int(m.group(2))]), text)
    field = '        public static final int %s_android_%s = %d;\n' % (styleable, attr, new_ids.index(ATTR_IDS[attr]))
    end = text.index(array.group(3), array.start(2)) + len(array.group(3)) + 1
    return text[:end] + field + text[end:]


for root, _, files in os.walk(r_dir):
    if 'R.java' in files:
        path = os.path.join(root, 'R.java')
        with open(path, encoding='utf-8') as fh:
            text = fh.read()
        for styleable, attr in dropped:
            text = patch(text, styleable, attr)
        with open(path, 'w', encoding='utf-8') as fh:
            fh.write(text)
