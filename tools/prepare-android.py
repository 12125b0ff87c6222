#!/usr/bin/env python3
"""Android steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources).

1. Unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes), merging META-INF/services files.
2. Copies src/main/java, less the files that excluded-sources.txt lists, to target/filtered-src:
   the only sources the build compiles.
3. Runs Debian's aapt once over the app's res and every AAR's res: R.java for the app and every
   library package (target/generated-sources/aapt) and the resource APK Robolectric loads.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(root, 'target')
APP_PACKAGE = 'com.vffin.browsershell'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

def unzip_classes(jar_bytes_or_path, dest, services):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for n in z.namelist():
            if n.endswith('/'): continue
            if n.startswith('META-INF/services/'):
                services.setdefault((dest, n), []).append(z.read(n).decode())
                continue
            if n.startswith('META-INF/') and not n.endswith('.kotlin_module') and not n.endswith('.version'): continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f: f.write(z.read(n))

def aars():
    main = set(os.listdir(os.path.join(T, 'aars', 'main'))) if os.path.isdir(os.path.join(T, 'aars', 'main')) else set()
    alld = os.path.join(T, 'aars', 'all')
    return [(os.path.join(alld, n), n in main) for n in sorted(os.listdir(alld)) if n.endswith('.aar')]

def extract_aars():
    stamp = os.path.join(T, 'aars', '.unpacked')
    if os.path.exists(stamp) and os.path.exists(os.path.join(T, 'classes', 'androidx')):
        return
    services = {}
    for path, is_main in aars():
        dest = os.path.join(T, 'classes' if is_main else 'test-classes')
        name = os.path.basename(path)[:-4]
        with zipfile.ZipFile(path) as z:
            names = z.namelist()
            for n in names:
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    tmp = os.path.join(T, 'aars', 'tmp.jar')
                    with open(tmp, 'wb') as f: f.write(z.read(n))
                    unzip_classes(tmp, dest, services)
                    os.remove(tmp)
            resdir = os.path.join(T, 'aars', 'res', name)
            shutil.rmtree(resdir, ignore_errors=True)
            os.makedirs(resdir)
            for n in names:
                if n.startswith('res/') and not n.endswith('/'):
                    out = os.path.join(resdir, n)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    data = z.read(n)
                    if n.endswith('.xml') and n.startswith('res/values'):
                        # aapt v1 does not know aapt2's <id name="x"/>
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    with open(out, 'wb') as f: f.write(data)
            if 'AndroidManifest.xml' in names:
                m = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml'))
                if m:
                    with open(os.path.join(resdir, '.package'), 'w') as f: f.write(m.group(1).decode())
            with open(os.path.join(resdir, '.main'), 'w') as f: f.write('1' if is_main else '0')
    for (dest, n), parts in services.items():
        out = os.path.join(dest, n)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w') as f: f.write('\n'.join(p.strip() for p in parts) + '\n')
    open(stamp, 'w').close()

def filter_sources():
    """src/main/java less excluded-sources.txt, and the Android stand-ins of stubs/android."""
    src = os.path.join(root, 'src', 'main', 'java')
    dst = os.path.join(T, 'filtered-src')
    excluded = set()
    ex = os.path.join(root, 'excluded-sources.txt')
    if os.path.exists(ex):
        for line in open(ex):
            line = line.strip()
            if line and not line.startswith('#'): excluded.add(line)
    shutil.rmtree(dst, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in excluded: continue
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy2(os.path.join(d, f), out)
    stubs = os.path.join(root, 'stubs', 'android')
    if os.path.isdir(stubs):
        shutil.copytree(stubs, dst, dirs_exist_ok=True)

def lstar_package():
    """framework-res.apk is API 29; androidx.core uses android:attr/lStar (API 31)."""
    out = os.path.join(T, 'aapt', 'lstar.apk')
    if os.path.exists(out): return out
    d = os.path.join(T, 'aapt', 'lstar')
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(d, 'res', 'values', 'attrs.xml'), 'w') as f:
        f.write('<resources>\n  <public type="attr" name="lStar" id="0x01010647"/>\n  <attr name="lStar" format="float"/>\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                    '-S', os.path.join(d, 'res'), '-I', FRAMEWORK, '-F', out], check=True)
    return out

def run_aapt():
    gen = os.path.join(T, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_base = os.path.join(T, 'aars', 'res')
    args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(root, 'src', 'main', 'AndroidManifest.xml'),
            '-S', os.path.join(root, 'src', 'main', 'res')]
    packages = []
    for name in sorted(os.listdir(res_base)):
        d = os.path.join(res_base, name)
        if os.path.isdir(os.path.join(d, 'res')): args += ['-S', os.path.join(d, 'res')]
        p = os.path.join(d, '.package')
        if os.path.exists(p):
            pkg = open(p).read().strip()
            if pkg != APP_PACKAGE and pkg not in packages: packages.append(pkg)
    assets = os.path.join(root, 'src', 'main', 'assets')
    if os.path.isdir(assets): args += ['-A', assets]
    args += ['-I', FRAMEWORK, '-I', lstar_package(), '--extra-packages', ':'.join(packages), '-J', gen,
             '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(args, check=True)

def test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f"android_merged_manifest={os.path.join(root, 'src', 'main', 'AndroidManifest.xml')}\n"
                f"android_merged_assets={os.path.join(root, 'src', 'main', 'assets')}\n"
                f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n"
                f"android_custom_package={APP_PACKAGE}\n")

extract_aars()
filter_sources()
run_aapt()
test_config()
