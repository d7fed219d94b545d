#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that maven-dependency-plugin copied to aars/, puts their
# classes on the class path and makes R for the app and each library with Debian's aapt.
set -e
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=(-S "$base/src/main/res"); pkgs=()
for a in aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  case $(basename "$d") in androidx.*) out=test-classes;; *) out=classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "../$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
rm -rf classes/META-INF test-classes/META-INF
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.welmevik.app\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
