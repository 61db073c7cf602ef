#!/usr/bin/env python3
"""Android resource step for a plain-Maven build (exec-maven-plugin, phase generate-sources).

Inputs : target/aars/*.aar (maven-dependency-plugin:copy-dependencies, main scope),
         target/test-aars/*.aar (test scope only, e.g. androidx.test:monitor), src/main/{AndroidManifest.xml,res,assets}
Outputs: target/classes/**            every AAR's classes.jar + libs/*.jar unzipped (=> on every classpath)
         target/android/resources.ap_ aapt 1 output (arsc + compiled XML + merged manifest + assets)
         target/android/R.txt         all symbols with their final ids
         target/generated-sources/r   one R.java per library package (symbols from the AAR's R.txt)
         target/test-classes/com/android/tools/test_config.properties   (Robolectric binary mode)
The app's own R.java is committed source: aapt's copy is moved to target/android/R.java.generated.
AAR res is written for aapt2; the few constructs Debian's aapt 1 (API 29 framework) rejects are rewritten.
"""
import argparse, io, os, re, shutil, subprocess, sys, time, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
TOOLS_NS = 'http://schemas.android.com/tools'
_fw_attrs = None


def fw_attrs():
    """Names of android:attr/* known to the API-29 framework-res.apk."""
    global _fw_attrs
    if _fw_attrs is None:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        _fw_attrs = set(re.findall(r'spec resource 0x0101\w+ android:attr/(\w+)', out))
    return _fw_attrs


def fix_values(x):
    x = re.sub(r'<id(\s[^>]*?)/>', r'<item type="id"\1/>', x)          # aapt 1 only knows <item type="id">
    x = re.sub(r'<dimen(\s[^>]*)>([^<]*%)</dimen>',                      # aapt 1: "Fraction types not allowed"
               r'<item type="dimen" format="fraction"\1>\2</item>', x)
    # android:attrs newer than API 29 (e.g. android:lStar in androidx.core >= 1.7): drop from styleables/styles
    x = re.sub(r'<attr\s[^>]*?name="android:(\w+)"[^>]*?/>',
               lambda m: '' if m.group(1) not in fw_attrs() else m.group(0), x)
    x = re.sub(r'<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
               lambda m: '' if m.group(1) not in fw_attrs() else m.group(0), x)
    # <attr name="android:foo" format=".."/> in a styleable re-declares a framework attr: aapt 1 "already defined"
    x = re.sub(r'<attr(\s[^>]*?name="android:[^"]*"[^>]*?)>',
               lambda m: '<attr' + re.sub(r'\sformat="[^"]*"', '', m.group(1)) + '>', x)
    return x


def fix_xml(rel, data):
    if not rel.endswith('.xml'):
        return data
    x = data.decode('utf-8')
    if re.match(r'res/values[^/]*/', rel):
        return fix_values(x).encode('utf-8')
    x = re.sub(r'"@id/', '"@+id/', x)  # aapt 1 has no forward references to ids; aapt2 has
    # attributes the API-29 framework does not know (android:lStar ...): keep the value under app: if the
    # library declares that attr itself (androidx.core declares app:lStar), else drop it
    def attr(m):
        if m.group(1) in fw_attrs():
            return m.group(0)
        return f' app:{m.group(1)}={m.group(2)}' if m.group(1) in ('lStar',) else ''
    x2 = re.sub(r'\sandroid:(\w+)=("[^"]*")', attr, x)
    if x2 != x and 'xmlns:app=' not in x2:
        x2 = re.sub(r'(<[\w.]+)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', x2, count=1)
    return x2.encode('utf-8')


def write_res(rel, data, dest):
    p = os.path.join(dest, rel)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(fix_xml(rel, data))


def copy_app_res(src, dest):
    """The app's own res gets the same rewrites (it was written for aapt2 too)."""
    shutil.rmtree(dest, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            p = os.path.join(root, f)
            write_res('res/' + os.path.relpath(p, src), open(p, 'rb').read(), dest)
    return os.path.join(dest, 'res')


def expand_macros(res):
    """aapt2 <macro> (material >= 1.6): inline every @macro/x and drop the definitions (aapt 1 has no macros)."""
    files = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}
    for p in files:
        if '/values' in p:
            x = open(p, encoding='utf-8').read()
            found = re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', x, re.S)
            if found:
                macros.update((n, v.strip()) for n, v in found)
                open(p, 'w', encoding='utf-8').write(re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', x, flags=re.S))
    if not macros:
        return
    sub = lambda x: re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), x)
    for _ in range(5):  # macros may point at macros
        macros = {k: sub(v) for k, v in macros.items()}
    for p in files:
        x = open(p, encoding='utf-8').read()
        if '@macro/' in x:
            open(p, 'w', encoding='utf-8').write(sub(x))


def explode_aars(aar_dir, classes_dest, work):
    """Each *.aar: classes.jar + libs/*.jar -> classes_dest; res/, R.txt, AndroidManifest.xml -> work/<name>/.
    Returns [(name, dir, has_res, package)]."""
    libs = []
    for f in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not f.endswith('.aar'):
            continue
        d = os.path.join(work, f[:-4])
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
        pkg, has_res = None, False
        with zipfile.ZipFile(os.path.join(aar_dir, f)) as aar:
            for e in aar.namelist():
                if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(e))) as jar:
                        for c in jar.namelist():
                            if not (c.endswith('/') or c.upper().startswith('META-INF/MANIFEST') or c.endswith('module-info.class')):
                                jar.extract(c, classes_dest)
                elif e.startswith('res/') and not e.endswith('/'):
                    v = re.search(r'-v(\d+)(-|/)', e.split('/')[1] + '/')
                    if v and int(v.group(1)) > 29:
                        continue  # configs for API 30+ reference framework resources API-29 aapt cannot see
                    write_res(e, aar.read(e), d)
                    has_res = True
                elif e in ('R.txt', 'AndroidManifest.xml'):
                    aar.extract(e, d)
                    if e == 'AndroidManifest.xml':
                        g = re.search(r'\bpackage\s*=\s*"([^"]+)"', aar.read(e).decode('utf-8'))
                        pkg = g.group(1) if g else None
        if has_res:
            expand_macros(os.path.join(d, 'res'))
        libs.append((f[:-4], d, has_res, pkg))
    return libs


def merge_manifests(app_manifest, lib_dirs, package, dest):
    """Tiny manifest merger: AAR components, meta-data and permissions go into the app manifest
    (same-named components, e.g. Firebase's ComponentDiscoveryService, get their children unioned).
    Robolectric's binary mode reads services/providers/meta-data from the *compiled* manifest in the
    resource apk, so this merged file is what aapt gets."""
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', TOOLS_NS)
    name = '{%s}name' % ANDROID_NS
    app = ET.parse(app_manifest).getroot()
    application = app.find('application')
    seen = {(e.tag, e.get(name)): e for e in list(app) + list(application)}
    for d in lib_dirs:
        m = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.isfile(m):
            continue
        root = ET.fromstring(open(m, encoding='utf-8').read().replace('${applicationId}', package))
        la = root.find('application')
        elems = [e for e in root if e.tag == 'uses-permission']
        elems += [e for e in (la if la is not None else []) if e.tag in
                  ('activity', 'activity-alias', 'service', 'receiver', 'provider', 'meta-data', 'uses-library')]
        for e in elems:
            for el in e.iter():
                for k in list(el.attrib):
                    if k.startswith('{%s}' % TOOLS_NS) or (k.startswith('{%s}' % ANDROID_NS) and k.split('}')[1] not in fw_attrs()):
                        del el.attrib[k]
            if e.get(name, '').startswith('.'):
                e.set(name, root.get('package', '') + e.get(name))
            key = (e.tag, e.get(name))
            if key in seen:
                have = {ET.tostring(c) for c in seen[key]}
                seen[key].extend(c for c in e if ET.tostring(c) not in have)
            else:
                (app if e.tag == 'uses-permission' else application).append(e)
                seen[key] = e
    ET.ElementTree(app).write(dest, encoding='utf-8', xml_declaration=True)
    return dest


def defined_names(res_dirs):
    """(type, R-field name) -> resource name, for everything the res dirs define."""
    names = {}
    def add(t, n):
        names[(t, re.sub(r'[.:-]', '_', n))] = n
    for rd in res_dirs:
        for sub in os.listdir(rd):
            t = sub.split('-')[0]
            for f in os.listdir(os.path.join(rd, sub)):
                if t != 'values':
                    add(t, f.split('.')[0])
                    continue
                x = open(os.path.join(rd, sub, f), encoding='utf-8').read()
                for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*?)/?>', x):
                    n = re.search(r'\sname="([^"]+)"', attrs)
                    if not n or n.group(1).startswith('android:') or tag in ('resources', 'declare-styleable', 'enum', 'flag', 'public'):
                        continue
                    if tag == 'item':
                        ty = re.search(r'\stype="([^"]+)"', attrs)
                        if ty:
                            add(ty.group(1), n.group(1))
                        continue
                    add({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), n.group(1))
    return names


def pins_from_r(r_javas, names, values_dir):
    """public.xml + ids.xml pinning every id of the committed R files that aapt 1 can honour."""
    src = re.sub(r'/\*.*?\*/|//[^\n]*', '', ''.join(open(r, encoding='utf-8').read() for r in r_javas), flags=re.S)
    heads = list(re.finditer(r'static\s+final\s+class\s+(\w+)\s*\{', src))
    pub, ids, skipped, seen = [], [], {}, set()
    for i, h in enumerate(heads):
        t, body = h.group(1), src[h.end():heads[i + 1].start() if i + 1 < len(heads) else len(src)]
        for n, v in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', body):
            v = int(v, 0)
            if t == 'styleable' or (t, n) in seen:
                continue
            seen.add((t, n))
            if (v >> 16) & 0xff == 0x01 and t != 'attr' or t == 'attr' and (v >> 16) & 0xff != 0x01:
                skipped[t] = skipped.get(t, 0) + 1      # aapt 1 hard-codes attr as type 0x01
                continue
            if t == 'id':
                ids.append(n)
            elif (t, n) not in names:
                skipped['(undefined) ' + t] = skipped.get('(undefined) ' + t, 0) + 1
                continue
            pub.append(f'  <public type="{t}" name="{names.get((t, n), n)}" id="0x{v:08x}"/>')
    os.makedirs(values_dir, exist_ok=True)
    with open(os.path.join(values_dir, 'zz_pins_public.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(pub) + '\n</resources>\n')
    with open(os.path.join(values_dir, 'zz_pins_ids.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(f'  <item type="id" name="{n}"/>\n' for n in ids) + '</resources>\n')
    print(f'[android_res] pinned {len(pub)} ids; not pinnable: {skipped}')


def read_rtxt(path):
    """'int TYPE NAME 0x7f..' / 'int[] styleable NAME { .. }' -> {(type, name): (java type, value)}"""
    syms = {}
    for line in open(path, encoding='utf-8'):
        p = line.split(None, 3)
        if len(p) == 4:
            syms[(p[1], p[2])] = (p[0], p[3].strip())
    return syms


def write_r(gen, pkg, merged, keys):
    """Library R = the library's own symbol names (its R.txt) with the app-wide final ids."""
    by_type, missing = {}, []
    for t, n in sorted(keys):
        v = merged.get((t, n))
        if v is None:  # e.g. styleable X_android_lStar after dropping android:lStar: alias X_lStar if present
            alias = re.sub(r'_android_(\w+)$', r'_\1', n)
            v = merged.get((t, alias)) if alias != n else None
        if v is None:
            if t != 'macro':
                missing.append(f'{t}/{n}')
            continue
        by_type.setdefault(t, []).append((n, v))
    out = [f'/* Generated by tools/android_res.py from R.txt. */\npackage {pkg};\n\npublic final class R {{']
    for t in sorted(by_type):
        out.append(f'  public static final class {t} {{')
        out += [f'    public static final {jt} {n} = {v};' for n, (jt, v) in by_type[t]]
        out.append('  }')
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('\n'.join(out) + '\n}\n')
    return missing


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--basedir', required=True)
    ap.add_argument('--package')
    ap.add_argument('--min-sdk', default='21')
    ap.add_argument('--target-sdk', help='injected if the manifest has no <uses-sdk> (as Gradle would)')
    ap.add_argument('--test-classes-only', action='store_true')
    ap.add_argument('--pin-from', action='append', help="committed R.java (repeatable): pin all its ids (public.xml/ids.xml generated)")
    a = ap.parse_args()
    t0 = time.time()
    target = os.path.join(a.basedir, 'target')
    out = os.path.join(target, 'android')

    if a.test_classes_only:
        libs = explode_aars(os.path.join(target, 'test-aars'), os.path.join(target, 'test-classes'), os.path.join(out, 'test-aars'))
        print(f'[android_res] {len(libs)} test-only AARs -> target/test-classes')
        return

    libs = explode_aars(os.path.join(target, 'aars'), os.path.join(target, 'classes'), os.path.join(out, 'aars'))
    app_res = copy_app_res(os.path.join(a.basedir, 'src/main/res'), os.path.join(out, 'app'))
    manifest = merge_manifests(os.path.join(a.basedir, 'src/main/AndroidManifest.xml'), [l[1] for l in libs],
                               a.package, os.path.join(out, 'AndroidManifest.xml'))
    res_dirs = [app_res] + [os.path.join(l[1], 'res') for l in libs if l[2]]
    if a.pin_from:
        pins_from_r(a.pin_from, defined_names(res_dirs), os.path.join(app_res, 'values'))
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)

    apk = os.path.join(out, 'resources.ap_')
    assets = os.path.join(a.basedir, 'src/main/assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', a.min_sdk,
           '-M', manifest, '-I', FRAMEWORK, '-F', apk, '-J', gen, '--output-text-symbols', out]
    cmd += ['-A', assets] if os.path.isdir(assets) else []
    cmd += ['--target-sdk-version', a.target_sdk] if a.target_sdk else []
    for r in res_dirs:
        cmd += ['-S', r]  # first -S wins: app overrides libraries
    with open(os.path.join(out, 'aapt-cmd.txt'), 'w') as f:
        f.write(' '.join(cmd) + '\n')
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit('[android_res] aapt failed (command in target/android/aapt-cmd.txt)')
    own = os.path.join(gen, *a.package.split('.'), 'R.java')
    if os.path.exists(own):  # the app commits its R.java; keep aapt's for reference only
        shutil.move(own, os.path.join(out, 'R.java.generated'))

    merged = read_rtxt(os.path.join(out, 'R.txt'))
    pkgs = {}
    for name, d, _, pkg in libs:
        if pkg and pkg != a.package and os.path.isfile(os.path.join(d, 'R.txt')):
            pkgs.setdefault(pkg, set()).update(read_rtxt(os.path.join(d, 'R.txt')))
    for pkg, keys in sorted(pkgs.items()):
        if os.path.isfile(os.path.join(a.basedir, 'src/main/java', *pkg.split('.'), 'R.java')):
            continue  # committed library R (e.g. androidx.cardview) stays as it is
        missing = write_r(gen, pkg, merged, keys)
        if missing:
            print(f'[android_res] WARNING {pkg}.R lacks {len(missing)} symbols: {" ".join(missing[:5])}')

    props = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w') as f:
        f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={a.package}\n')
    print(f'[android_res] {len(libs)} AARs, {len(pkgs)} library R classes, aapt ok, {time.time() - t0:.1f}s')


if __name__ == '__main__':
    main()
