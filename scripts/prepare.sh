#!/usr/bin/env bash
# Unpacks the AARs Maven copied, compiles the resources with aapt into R classes and a resources
# apk, and writes the Robolectric test config. Run by Maven in generate-sources.
set -euo pipefail
base=$1; target=$2
frame=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar-dir classes-dir
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$target/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
    fi
    echo "$d"
  done
}
aars=$(unpack "$target/aars" "$target/classes")
unpack "$target/test-aars" "$target/test-classes" > /dev/null

res=(-S "$base/src/main/res"); pkgs=com.callevel.eduhadoop
for d in $aars; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$frame" -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
# the source tree keeps its own com.callevel.eduhadoop.Manifest
rm -f "$target/generated-sources/r/com/callevel/eduhadoop/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.callevel.eduhadoop.school
CONF
