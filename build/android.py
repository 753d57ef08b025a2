#!/usr/bin/env python3
"""The Android part of the Maven build: what the Android Gradle plugin would do, done by hand.

Run by exec-maven-plugin at generate-sources:  android.py <target dir> <aar list> <android-all jar>
- unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (androidx.test ones into
  target/test-classes), where kotlinc, javac, surefire and the start see them;
- copies each AAR's res, rewriting the aapt2-only syntax that Debian's aapt (v1) rejects;
- declares the public android resources newer than Debian's framework-res.apk in a small extra
  "android" package, pinned to their ids in android-all's android.R;
- runs one `aapt package` over the app's res and the libraries' res, giving target/resources.ap_
  and R.txt, and writes R.java for the app package (every symbol) and for each library package
  (its own R.txt symbols, with the merged values);
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.oplus.sos'
# Packages whose code imports an R of its own (satellite.R, res.R, ...): each gets the app's own
# resources' symbols.
EXTRA_R = ['app', 'cloudsync', 'com.oplus.earthquake', 'common', 'earthquake', 'labels', 'res', 'satellite', 'sos']
# Packages whose R the first commit writes itself: no R class is generated over them.
OWN_R = {'com.garberex.appcompat', 'com.brivitor.sdk', 'com.heytap.cloudkit.libsync'}

target, aar_list, android_all = sys.argv[1:4]
base = os.path.dirname(target)
work = os.path.join(target, 'android')
classes = os.path.join(target, 'classes')
test_classes = os.path.join(target, 'test-classes')
gen = os.path.join(target, 'generated-sources', 'r')


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        z.extractall(dest)


def rewrite_values(text):
    text = re.sub(r'<id(\s[^>]*?)/>', r'<item type="id"\1/>', text)
    text = re.sub(r'<id(\s[^>]*?)>(.*?)</id>', r'<item type="id"\1>\2</item>', text)
    text = re.sub(r'<dimen(\s[^>]*)>([^<]*%)</dimen>', r'<item type="dimen"\1>\2</item>', text)
    text = re.sub(r'<attr\s([^>]*name="android:[^"]*"[^>]*)>',
                  lambda m: '<attr ' + re.sub(r'\s*format="[^"]*"', '', m.group(1)).strip() + '>', text)
    return text


def copy_res(zf, name, dest, macros):
    files = [n for n in zf.namelist() if n.startswith('res/') and not n.endswith('/')]
    for n in files:
        data = zf.read(n)
        out = os.path.join(dest, n)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if n.endswith('.xml'):
            text = data.decode('utf-8')
            folder = n.split('/')[1]
            if folder.startswith('values'):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = rewrite_values(text)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            data = text.encode('utf-8')
        with open(out, 'wb') as f:
            f.write(data)
    return bool(files)


def expand_macros(root, macros):
    if not macros:
        return
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.xml'):
                p = os.path.join(d, f)
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)


def android_r_values():
    """name -> id of each public android resource, read from android-all's android.R classes."""
    values = {}
    with zipfile.ZipFile(android_all) as z:
        inner = [n for n in z.namelist() if re.match(r'android/R\$\w+\.class$', n)]
    for n in inner:
        cls = n[:-6].replace('/', '.')
        out = subprocess.run(['javap', '-constants', '-cp', android_all, cls],
                             capture_output=True, text=True).stdout
        rtype = cls.split('$')[1]
        for m in re.finditer(r'public static final int (\w+) = (-?\d+);', out):
            values[(rtype, m.group(1))] = int(m.group(2)) & 0xffffffff
    return values


def framework_names():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:(\w+/\w+)', out))


def extra_android_package(missing):
    """A small apk named android holding the newer public android resources that aapt lacks."""
    values = android_r_values()
    d = os.path.join(work, 'extra-android')
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, 'res', 'values'))
    items, public = [], []
    for rtype, name in sorted(missing):
        rid = values.get((rtype, name))
        if rid is None:
            continue
        if rtype == 'attr':
            items.append(f'<attr name="{name}" format="reference|color|dimension|boolean|integer|float|string|enum|flags|fraction"/>')
        elif rtype == 'color':
            items.append(f'<color name="{name}">#ff000000</color>')
        elif rtype == 'dimen':
            items.append(f'<dimen name="{name}">0dp</dimen>')
        elif rtype == 'style':
            items.append(f'<style name="{name}"/>')
        elif rtype == 'string':
            items.append(f'<string name="{name}"></string>')
        elif rtype == 'id':
            items.append(f'<item type="id" name="{name}"/>')
        else:
            continue
        public.append(f'<public type="{rtype}" name="{name}" id="0x{rid:08x}"/>')
    with open(os.path.join(d, 'res', 'values', 'values.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(items) + '\n</resources>\n')
    with open(os.path.join(d, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    apk = os.path.join(work, 'extra-android.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                    '-S', os.path.join(d, 'res'), '-I', FRAMEWORK, '-F', apk], check=True, capture_output=True)
    return apk


def referenced_android(roots):
    refs = set()
    for root in roots:
        for d, _, fs in os.walk(root):
            for f in fs:
                if not f.endswith('.xml'):
                    continue
                text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                for m in re.finditer(r'[@?]android:(?:(\w+)/)?([\w.]+)', text):
                    refs.add((m.group(1) or 'attr', m.group(2).replace('.', '_')))
                for m in re.finditer(r'<(?:item|attr) name="android:(\w+)"', text):
                    refs.add(('attr', m.group(1)))
                for m in re.finditer(r'\sandroid:(\w+)=', text):
                    refs.add(('attr', m.group(1)))
    return refs


def parse_r_txt(path):
    entries = []
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            entries.append(parts)
    return entries


def write_r(package, entries, merged):
    lines = [f'package {package};', '', 'public final class R {']
    by_type = {}
    for kind, rtype, name, value in entries:
        by_type.setdefault(rtype, []).append((kind, name, value))
    for rtype in sorted(by_type):
        lines.append(f'    public static final class {rtype} {{')
        seen = set()
        for kind, name, value in by_type[rtype]:
            if name in seen:
                continue
            seen.add(name)
            value = merged.get((rtype, name), value).strip()
            if kind == 'int[]':
                lines.append(f'        public static final int[] {name} = {value};')
            else:
                lines.append(f'        public static final int {name} = {value};')
        lines.append('    }')
    lines.append('}')
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    shutil.rmtree(work, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(work)
    res_dirs, libs, macros = [], [], {}
    for aar in [p for p in open(aar_list).read().strip().split(os.pathsep) if p]:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            dest = test_classes if '/androidx/test/' in aar else classes
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    unzip_jar(z.read(n), dest)
            if dest == test_classes:
                continue
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            res = os.path.join(work, 'aar', name)
            if copy_res(z, name, res, macros):
                res_dirs.append(os.path.join(res, 'res'))
            if 'R.txt' in z.namelist():
                rtxt = os.path.join(work, 'aar', name + '.R.txt')
                os.makedirs(os.path.dirname(rtxt), exist_ok=True)
                with open(rtxt, 'wb') as f:
                    f.write(z.read('R.txt'))
                libs.append((package, rtxt))
    for d in res_dirs:
        expand_macros(d, macros)
    app_res = os.path.join(base, 'src', 'main', 'res')
    roots = [app_res] + res_dirs
    have = framework_names()
    missing = {r for r in referenced_android(roots) if f'{r[0]}/{r[1]}' not in have}
    extra = extra_android_package(missing)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-I', FRAMEWORK, '-I', extra, '-F', os.path.join(target, 'resources.ap_'),
           '-J', work, '--output-text-symbols', work]
    for r in roots:
        if os.path.isdir(r):
            cmd += ['-S', r]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    run = subprocess.run(cmd, capture_output=True, text=True)
    noise = ('ResourceType W', 'warning: Package not found', 'warning: string')
    print('\n'.join(l for l in (run.stdout + run.stderr).splitlines() if not l.startswith(noise)))
    if run.returncode:
        sys.exit(run.returncode)
    entries = parse_r_txt(os.path.join(work, 'R.txt'))
    merged = {(e[1], e[2]): e[3] for e in entries}
    write_r(APP_PACKAGE, entries, merged)
    lib_symbols = {(e[1], e[2]) for _, rtxt in libs for e in parse_r_txt(rtxt)}
    for package in EXTRA_R:
        write_r(package, [e for e in entries if (e[1], e[2]) not in lib_symbols], merged)
    done = {APP_PACKAGE} | set(EXTRA_R) | OWN_R
    for package, rtxt in libs:
        if package not in done:
            done.add(package)
            write_r(package, [e for e in parse_r_txt(rtxt) if (e[1], e[2]) in merged], merged)
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={base}/src/main/AndroidManifest.xml\n'
                f'android_resource_apk={target}/resources.ap_\n'
                f'android_merged_assets={assets}\n'
                f'android_custom_package={APP_PACKAGE}\n')


main()
