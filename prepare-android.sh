#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that Maven copied into target/aar/main and
# target/aar/test onto the class paths, merges their resources with the app's through aapt,
# compiles the libraries' R classes (the app keeps its committed R.java) and tells Robolectric
# where the manifest and the resource table are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$kind/*.aar; do
    d=$T/aar/x/$kind/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    [ $kind = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither <id name=".."/> nor API 31's android:lStar.
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
      res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
done
rm -rf "$T/gen" && mkdir -p "$T/gen"
aapt package -f --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -m -J "$T/gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find "$T/gen" -name R.java ! -path '*/com/syvavan/adhdo/*' > "$T/gen/sources"
javac -nowarn -d "$T/classes" @"$T/gen/sources"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syvavan.adhdo\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
