#!/usr/bin/env python3
"""Build step for the Android side: Maven puts no AAR on a class path, so this does what the
Android build tools would do, with Debian's aapt.

- unpacks each AAR of target/aar and puts its classes into target/classes;
- packages src/main/AndroidManifest.xml and the resources of src/main/res and of every AAR into
  target/resources.ap_, writing R for the app, for com.pz.life.android.plugin and for each library
  into target/generated-sources/r;
- writes the test_config.properties through which Robolectric finds those resources.

Usage: android.py <framework-res.apk>
"""
import os
import re
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APK = os.path.join(TARGET, "resources.ap_")
APP_PACKAGE = "com.pz.life.android"
PLUGIN_PACKAGE = "com.pz.life.android.plugin"


def unpack(aar, into, classes):
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(into)
    jars = [os.path.join(into, "classes.jar")]
    libs = os.path.join(into, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, name) for name in sorted(os.listdir(libs)) if name.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(classes, [n for n in archive.namelist() if n != "META-INF/MANIFEST.MF"])


def rewrite_for_aapt1(res):
    """aapt 1 reads neither the short id form nor the API 31 attribute android:lStar."""
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def package_name(manifest):
    with open(manifest, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main(framework):
    aars = os.path.join(TARGET, "aar")
    classes = os.path.join(TARGET, "classes")
    generated = os.path.join(TARGET, "generated-sources", "r")
    for folder in (classes, generated, os.path.join(TARGET, "native")):
        os.makedirs(folder, exist_ok=True)

    res_dirs, packages = [], [PLUGIN_PACKAGE]
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        into = os.path.join(aars, name[:-4])
        unpack(os.path.join(aars, name), into, classes)
        res = os.path.join(into, "res")
        if os.path.isdir(res) and os.listdir(res):
            rewrite_for_aapt1(res)
            res_dirs += ["-S", res]
        packages.append(package_name(os.path.join(into, "AndroidManifest.xml")))

    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", MANIFEST, "-S", os.path.join(ROOT, "src", "main", "res"), *res_dirs,
                    "-I", framework, "-J", generated, "-F", APK,
                    "--extra-packages", ":".join(sorted(set(packages) - {APP_PACKAGE}))], check=True)

    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_resource_apk={APK}\n"
                f"android_merged_manifest={MANIFEST}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main(sys.argv[1])
