#!/usr/bin/env python3
"""Android build step run by Maven (generate-sources): what the Android Gradle plugin would do.

- unpacks each AAR that Maven copied to target/aar/{main,test} and puts its classes into
  target/classes (test-only AARs into target/test-classes);
- compiles src/main/res with the AARs' resources using Debian's aapt against the framework
  resources, into target/resources.ap_ and the app's R (app.alsavik.call.R);
- writes each library's R from its R.txt with the ids of the app's R;
- writes the view binding classes for the app's layouts (package databinding);
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src/main/res")
APP_PACKAGE = "app.alsavik.call"
GEN = os.path.join(TARGET, "generated-sources/r")
UNPACKED = os.path.join(TARGET, "aar-unpacked")


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.startswith("META-INF/") and name.endswith((".SF", ".RSA", ".DSA")):
                continue
            if name.endswith("module-info.class"):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def unpack_aars(folder, classes_dir, skip=()):
    libs = []
    if not os.path.isdir(folder):
        return libs
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar") or aar in skip:
            continue
        name = aar[:-4]
        dest = os.path.join(UNPACKED, name)
        stamp = os.path.join(dest, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(dest)
            fix_resources(os.path.join(dest, "res"))
            open(stamp, "w").close()
        marker = os.path.join(classes_dir, ".aar-" + name)
        if not os.path.exists(marker):
            libs_dir = os.path.join(dest, "libs")
            jars = [os.path.join(dest, "classes.jar")]
            if os.path.isdir(libs_dir):
                jars += [os.path.join(libs_dir, j) for j in sorted(os.listdir(libs_dir)) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with open(jar, "rb") as f:
                        unpack_jar(f.read(), classes_dir)
            os.makedirs(classes_dir, exist_ok=True)
            open(marker, "w").close()
        libs.append(dest)
    return libs


def fix_resources(res):
    """Rewrites what Debian's aapt (API 29) can't read in newer library resources."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if not f.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
            new = re.sub(r"<id name=\"([^\"]+)\">\s*</id>", r'<item type="id" name="\1"/>', new)
            new = re.sub(r"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\s*/>", r'<attr name="\1"/>', new)
            new = re.sub(r"\s*<attr name=\"android:(lStar)\"\s*/>", "", new)
            new = re.sub(r"\s*<item name=\"android:(lStar)\">[^<]*</item>", "", new)
            new = re.sub(r"\sandroid:lStar=\"[^\"]*\"", "", new)
            if folder.startswith("layout"):
                new = re.sub(r"\"@id/", "\"@+id/", new)
            if new != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(new)


def manifest_package(lib):
    path = os.path.join(lib, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    m = re.search(r"package=\"([^\"]+)\"", open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def read_symbols(path):
    """R.txt lines: (kind, type, name) -> value."""
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, entries, final):
    by_type = {}
    for (rtype, name), (kind, value) in entries:
        by_type.setdefault(rtype, []).append((kind, name, value))
    mod = "public static final" if final else "public static"
    out = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        out.append("  public static final class %s {" % rtype)
        for kind, name, value in by_type[rtype]:
            out.append("    %s %s %s = %s;" % (mod, kind, name, value))
        out.append("  }")
    out.append("}")
    path = os.path.join(GEN, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(out) + "\n")


def camel(name):
    return "".join(p[:1].upper() + p[1:] for p in name.split("_") if p)


def write_bindings():
    """The ViewBinding classes Android's build generates from the layouts, in package databinding."""
    layouts = os.path.join(APP_RES, "layout")
    if not os.path.isdir(layouts):
        return
    import xml.etree.ElementTree as ET
    ns = "{http://schemas.android.com/apk/res/android}"
    for f in sorted(os.listdir(layouts)):
        if not f.endswith(".xml"):
            continue
        layout = f[:-4]
        root = ET.parse(os.path.join(layouts, f)).getroot()
        cls = camel(layout) + "Binding"
        root_type = view_class(root.tag)
        fields = []
        for el in root.iter():
            vid = el.get(ns + "id")
            if el is root or not vid or not vid.startswith("@+id/"):
                continue
            name = vid[5:]
            field = camel(name)
            field = field[:1].lower() + field[1:]
            fields.append((view_class(el.tag), field, name))
        lines = ["package databinding;", "",
                 "public final class %s implements androidx.viewbinding.ViewBinding {" % cls,
                 "  private final %s rootView;" % root_type]
        lines += ["  public final %s %s;" % (t, fld) for t, fld, _ in fields]
        lines.append("  private %s(%s rootView) {" % (cls, root_type))
        lines.append("    this.rootView = rootView;")
        lines += ["    this.%s = rootView.findViewById(app.alsavik.call.R.id.%s);" % (fld, n) for _, fld, n in fields]
        lines.append("  }")
        lines.append("  @Override public %s getRoot() { return rootView; }" % root_type)
        lines.append("  public static %s inflate(android.view.LayoutInflater inflater) {"
                     " return inflate(inflater, null, false); }" % cls)
        lines.append("  public static %s inflate(android.view.LayoutInflater inflater, "
                     "android.view.ViewGroup parent, boolean attachToParent) {" % cls)
        lines.append("    android.view.View root = inflater.inflate(app.alsavik.call.R.layout.%s, parent, false);" % layout)
        lines.append("    if (attachToParent) parent.addView(root);")
        lines.append("    return bind(root);")
        lines.append("  }")
        lines.append("  public static %s bind(android.view.View view) { return new %s((%s) view); }"
                     % (cls, cls, root_type))
        lines.append("}")
        path = os.path.join(GEN, "databinding", cls + ".java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as fh:
            fh.write("\n".join(lines) + "\n")


def view_class(tag):
    if tag in ("include", "merge", "fragment", "view", "requestFocus"):
        return "android.view.View"
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def main():
    os.makedirs(UNPACKED, exist_ok=True)
    main_libs = unpack_aars(os.path.join(TARGET, "aar/main"), os.path.join(TARGET, "classes"))
    main_names = set(os.listdir(os.path.join(TARGET, "aar/main"))) if os.path.isdir(
        os.path.join(TARGET, "aar/main")) else set()
    unpack_aars(os.path.join(TARGET, "aar/test"), os.path.join(TARGET, "test-classes"), main_names)

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    symbols_dir = os.path.join(TARGET, "r-symbols")
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "--output-text-symbols", symbols_dir,
           "-F", os.path.join(TARGET, "resources.ap_")]
    if os.path.isdir(APP_RES):
        cmd += ["-S", APP_RES]
    for lib in main_libs:
        if os.path.isdir(os.path.join(lib, "res")):
            cmd += ["-S", os.path.join(lib, "res")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    done = {APP_PACKAGE}
    for lib in main_libs:
        package = manifest_package(lib)
        rtxt = os.path.join(lib, "R.txt")
        if not package or package in done or not os.path.exists(rtxt):
            continue
        done.add(package)
        keys = read_symbols(rtxt)
        write_r(package, [(k, app_symbols[k]) for k in keys if k in app_symbols], False)
    write_bindings()

    config = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
