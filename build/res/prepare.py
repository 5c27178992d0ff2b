#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, for the app module's build.

- target/aar-classes.jar: every AAR's classes.jar (and libs/*.jar) merged, for the class path, and
  target/aar-test-classes.jar the same of the tests' AARs (target/test-aars);
- target/res/<aar>: each AAR's res, made readable by Debian's aapt 1 against framework-res API 29
  (aapt 1 predates some of aapt2's syntax and the attributes of later APIs);
- target/aapt-libs.args: the -S folders that the app's aapt run adds, and target/aapt-libs.packages:
  the AARs' packages, for which aapt writes R too;
- target/dropped-attrs.txt: each styleable's framework attributes of later APIs, which patch_r.py
  puts back into the R that aapt writes, since the libraries' code reads their indexes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
API = 29

aars_dir, out = sys.argv[1], sys.argv[2]
aars = sorted(f for f in os.listdir(aars_dir) if f.endswith('.aar'))
stamp = os.path.join(out, 'aapt-libs.args')
test_aars_dir = os.path.join(out, 'test-aars')
inputs = [os.path.join(aars_dir, f) for f in aars] + [os.path.join(test_aars_dir, f) for f in os.listdir(test_aars_dir)] + [__file__]
if os.path.exists(stamp) and all(os.path.getmtime(f) <= os.path.getmtime(stamp) for f in inputs):
    sys.exit(0)


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', dump))


ANDROID_ATTRS = framework_attrs()
DROPPED = set()
QUALIFIER_API = re.compile(r'-v(\d+)$')


def known(attr):
    return attr in ANDROID_ATTRS


def fix_values(text, macros):
    # aapt 1 wants <item type="id"> for ids declared in values
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'<item type="id" (name="[^"]*")\s*>\s*</id>', r'<item type="id" \1/>', text)
    # a dimen given as a fraction
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # a framework attribute that a styleable names takes its format from the framework
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', text)
    # attributes of later APIs: declared in styleables, or set in styles
    for styleable, body in re.findall(r'<declare-styleable\s+name="([^"]+)"[^>]*>(.*?)</declare-styleable>', text, re.S):
        DROPPED.update((styleable, a) for a in re.findall(r'<attr\s+name="android:(\w+)"\s*/>', body) if not known(a))
    text = re.sub(r'\s*<attr\s+name="android:(\w+)"\s*/>',
                  lambda m: m.group(0) if known(m.group(1)) else '', text)
    text = re.sub(r'\s*<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if known(m.group(1)) else '', text)
    # <macro> is aapt2's: the references take the macro's value
    text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
    text = expand_macros(text, macros)
    # an attribute declared twice in one styleable
    def dedupe(m):
        seen = set()
        def one(a):
            name = a.group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'\s*<attr\s+name="([^"]+)"\s*/>', one, m.group(0))
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
    return text


def expand_macros(text, macros):
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def fix_xml(text, macros):
    # attributes of later APIs in layouts, drawables, colors and animations
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if known(m.group(1)) else '', text)
    # aapt2 lets a layout name an id that a later view declares; aapt 1 wants it declared where it is named
    text = re.sub(r'="@id/', '="@+id/', text)
    return expand_macros(text, macros)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                    with open(os.path.join(root, f), encoding='utf-8') as fh:
                        for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', fh.read()):
                            macros[name] = value.strip()
    for name in macros:  # a macro may name another
        while macros[name].startswith('@macro/'):
            macros[name] = macros[macros[name][len('@macro/'):]]
    return macros


unpacked = os.path.join(out, 'unpacked')
res_out = os.path.join(out, 'res')
for d in (unpacked, res_out):
    shutil.rmtree(d, ignore_errors=True)
packages, res_dirs = [], []
for aar in aars:
    name = aar[:-len('.aar')]
    dest = os.path.join(unpacked, name)
    with zipfile.ZipFile(os.path.join(aars_dir, aar)) as z:
        z.extractall(dest)
    with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as fh:
        packages.append(re.search(r'package="([^"]+)"', fh.read()).group(1))
    res = os.path.join(dest, 'res')
    if os.path.isdir(res) and any(os.listdir(res)):
        res_dirs.append((name, res))

macros = collect_macros([r for _, r in res_dirs])
args = []
for name, res in res_dirs:
    target = os.path.join(res_out, name)
    for sub in sorted(os.listdir(res)):
        api = QUALIFIER_API.search(sub)
        if api and int(api.group(1)) > API:
            continue
        for root, _, files in os.walk(os.path.join(res, sub)):
            rel = os.path.relpath(root, res)
            os.makedirs(os.path.join(target, rel), exist_ok=True)
            for f in files:
                src, dst = os.path.join(root, f), os.path.join(target, rel, f)
                if f.endswith('.xml'):
                    with open(src, encoding='utf-8') as fh:
                        text = fh.read()
                    text = fix_values(text, macros) if sub.startswith('values') else fix_xml(text, macros)
                    with open(dst, 'w', encoding='utf-8') as fh:
                        fh.write(text)
                else:
                    shutil.copyfile(src, dst)
    args += ['-S', target]


def merge_classes(unpacked_dirs, jar_path):
    with zipfile.ZipFile(jar_path, 'w', zipfile.ZIP_DEFLATED) as merged:
        names = set()
        for dest in unpacked_dirs:
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for jar in jars:
                if not os.path.exists(jar):
                    continue
                with zipfile.ZipFile(jar) as z:
                    for entry in z.infolist():
                        if entry.filename in names or entry.filename.startswith('META-INF/MANIFEST'):
                            continue
                        names.add(entry.filename)
                        merged.writestr(entry, z.read(entry.filename))


merge_classes([os.path.join(unpacked, aar[:-len('.aar')]) for aar in aars], os.path.join(out, 'aar-classes.jar'))
test_dirs = []
for aar in sorted(os.listdir(test_aars_dir)):
    dest = os.path.join(unpacked, 'test', aar[:-len('.aar')])
    with zipfile.ZipFile(os.path.join(test_aars_dir, aar)) as z:
        z.extractall(dest)
    test_dirs.append(dest)
merge_classes(test_dirs, os.path.join(out, 'aar-test-classes.jar'))

with open(os.path.join(out, 'dropped-attrs.txt'), 'w', encoding='utf-8') as fh:
    fh.write(''.join(f'{styleable} {attr}\n' for styleable, attr in sorted(DROPPED)))
with open(stamp, 'w', encoding='utf-8') as fh:
    fh.write(' '.join(args))
with open(os.path.join(out, 'aapt-libs.packages'), 'w', encoding='utf-8') as fh:
    fh.write(':'.join(sorted(set(packages))))
