#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes among the app's own (as an APK holds them), links their res/ with the
# app's own through Debian's aapt (R.java for every package, a resource APK) and writes the
# test_config.properties through which Robolectric finds that APK.
set -euo pipefail
aar_dir=$1; target=$2
root=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$aar_dir/x" "$gen"; mkdir -p "$aar_dir/x" "$gen"
res_args=(); packages=()
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar); out=$aar_dir/x/$name
  unzip -q -o "$aar" -d "$out"
  if [ -d "$out/res" ]; then
    # aapt1 refuses <id name="x"/> in values files
    { grep -rl '<id name=' "$out/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$out/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/classes"
for jar in "$aar_dir"/x/*/classes.jar "$aar_dir"/x/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  unzip -qq -o "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.dalravik.converter$' | sort -u | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dalravik.converter
PROPS
