#!/usr/bin/env python3
"""Stand-in for the Android SDK: lays out an SDK folder that the Android Gradle Plugin accepts.

It is not the SDK. build-tools/29.0.3 is Debian's `android-sdk` package (real aapt2, linked); the
platform android-16 is assembled here: android.jar from Maven Central's com.google.android:android:4.1.1.4
(android.*, resources.arsc, AndroidManifest.xml) plus the Java 8 API signatures from the JDK's ct.sym,
as class files of version 52 (that jar has no java.*).
Usage: android_sdk.py SDK_DIR"""
import os, shutil, subprocess, sys, tempfile, zipfile

DEBIAN_SDK = "/usr/lib/android-sdk"
ANDROID_ARTIFACT = "com.google.android:android:4.1.1.4"
JAVA_MODULES = ("java.base", "java.logging", "java.sql", "java.xml")
PACKAGE_XML = """<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<ns2:repository xmlns:ns2="http://schemas.android.com/repository/android/common/01" \
xmlns:ns5="http://schemas.android.com/sdk/android/repo/repository2/01" \
xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
<localPackage path="platforms;android-16" obsolete="false">
<type-details xsi:type="ns5:platformDetailsType"><api-level>16</api-level><layoutlib api="15"/></type-details>
<revision><major>5</major></revision>
<display-name>Android SDK Platform 16</display-name>
</localPackage>
</ns2:repository>
"""
BUILD_PROP = "ro.build.version.sdk=16\nro.build.version.codename=REL\nro.build.version.release=4.1.2\n"


def link(target, name):
    if not os.path.lexists(name):
        os.symlink(target, name)


def java8_classes():
    """(path.class, bytes) of the Java 8 API, from ct.sym of the JDK that runs javac."""
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    with zipfile.ZipFile(os.path.join(java_home, "lib", "ct.sym")) as ct:
        for name in ct.namelist():
            parts = name.split("/", 2)
            if len(parts) == 3 and "8" in parts[0] and parts[1] in JAVA_MODULES and name.endswith(".sig"):
                data = bytearray(ct.read(name))
                data[6:8] = (52).to_bytes(2, "big")
                yield parts[2][:-len(".sig")] + ".class", bytes(data)


def android_jar(out):
    with tempfile.TemporaryDirectory() as tmp:
        subprocess.run(["mvn", "-B", "-q", "dependency:copy", "-Dartifact=" + ANDROID_ARTIFACT,
                        "-DoutputDirectory=" + tmp], check=True)
        with zipfile.ZipFile(os.path.join(tmp, "android-4.1.1.4.jar")) as src, \
                zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as jar:
            for item in src.infolist():
                if not item.filename.startswith("META-INF/"):
                    stored = zipfile.ZIP_STORED if item.filename == "resources.arsc" else zipfile.ZIP_DEFLATED
                    jar.writestr(item.filename, src.read(item), stored)
            for name, data in java8_classes():
                jar.writestr(name, data)


def main(sdk):
    platform = os.path.join(sdk, "platforms", "android-16")
    if os.path.exists(os.path.join(platform, "android.jar")):
        return
    os.makedirs(os.path.join(sdk, "build-tools"), exist_ok=True)
    os.makedirs(platform, exist_ok=True)
    link(os.path.join(DEBIAN_SDK, "build-tools", "29.0.3"), os.path.join(sdk, "build-tools", "29.0.3"))
    link(os.path.join(DEBIAN_SDK, "platform-tools"), os.path.join(sdk, "platform-tools"))
    with open(os.path.join(platform, "package.xml"), "w") as f:
        f.write(PACKAGE_XML)
    with open(os.path.join(platform, "build.prop"), "w") as f:
        f.write(BUILD_PROP)
    android_jar(os.path.join(platform, "android.jar.part"))
    os.rename(os.path.join(platform, "android.jar.part"), os.path.join(platform, "android.jar"))


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]))
