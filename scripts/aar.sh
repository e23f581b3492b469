#!/usr/bin/env bash
# Runs in generate-sources: unpacks each AAR that Maven copied to target/aar, puts its classes into
# target/classes, links its resources with the app's into target/resources.ap_ (aapt), writes the
# library R classes to target/generated-sources/r and tells Robolectric where the resources are.
set -euo pipefail
t=$PWD/target x=$PWD/target/aar-x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # framework-res.apk (API 29) lacks android:lStar, and aapt v1 reads no <id name="x"/>.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]:1}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --custom-package "${pkgs[0]}" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=vn.zalnerel.smartkitchenmanager
PROPS
