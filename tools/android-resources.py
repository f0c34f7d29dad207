#!/usr/bin/env python3
"""Usage: android-resources.py MANIFEST EXTRA_PACKAGES RES_DIR...
Unpacks the AAR dependencies that Maven copied to target/aar: their classes go to
target/classes, their resources are compiled with RES_DIR... by aapt into one resource table,
target/resources.ap_, with R.java for the manifest's package, EXTRA_PACKAGES (colon-separated)
and every library package.
Debian's aapt reads only what the Android 10 framework knows, so library resources written for
newer tools are first brought to its form: <id> tags become <item type="id">, macros are inlined,
repeated attributes in a styleable are dropped, as are framework attributes newer than Android 10."""
import glob, os, re, shutil, subprocess, sys, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
known = set(re.findall(r"android:attr/(\w+):", subprocess.run(
    ["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout))

res_dirs, packages, macros = [], [], {}
for aar in sorted(glob.glob(f"{T}/aar/*.aar")):
    d = aar[:-4]
    shutil.rmtree(d, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(d)
    for jar in [f"{d}/classes.jar"] + glob.glob(f"{d}/libs/*.jar"):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(f"{T}/classes")
    m = re.search(r'package="([^"]+)"', open(f"{d}/AndroidManifest.xml").read())
    packages.append(m.group(1))
    if os.path.isdir(f"{d}/res"):
        res_dirs.append(f"{d}/res")
        for f in glob.glob(f"{d}/res/values*/*.xml"):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()))


def unknown_android_attr(m):
    return m.group(1) not in known


for res in res_dirs:
    for newer in glob.glob(f"{res}/*-v3[0-9]*"):
        shutil.rmtree(newer)
    for f in glob.glob(f"{res}/*/*.xml"):
        s = open(f, encoding="utf-8").read()
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
        s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
        s = re.sub(r'<attr format="\w+" name="(android:\w+)"', r'<attr name="\1"', s)
        s = re.sub(r'"@id/', '"@+id/', s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
        s = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: "" if unknown_android_attr(m) else m.group(0), s)
        s = re.sub(r'<item name="android:(\w+)">[^<]*</item>', lambda m: "" if unknown_android_attr(m) else m.group(0), s)
        s = re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: "" if unknown_android_attr(m) else m.group(0), s)

        def dedupe(m):
            seen = set()

            def once(a):
                key = re.match(r'<attr name="([^"]+)"', a.group(0)).group(1)
                if key in seen:
                    return ""
                seen.add(key)
                return a.group(0)
            return re.sub(r'<attr name="[^"]+"(?:\s*/>|[^/]*?>.*?</attr>)', once, m.group(0), flags=re.S)
        s = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, s, flags=re.S)
        open(f, "w", encoding="utf-8").write(s)

os.makedirs(f"{T}/generated-sources/r", exist_ok=True)
args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
        "-M", sys.argv[1], "-I", FRAMEWORK]
for res in sys.argv[3:]:
    if not os.path.isdir(res):
        continue
    args += ["-S", res]
for res in res_dirs:
    args += ["-S", res]
args += ["--extra-packages", ":".join([sys.argv[2]] + packages), "-J", f"{T}/generated-sources/r", "-F", f"{T}/resources.ap_"]
subprocess.run(args, check=True)
