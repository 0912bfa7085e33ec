#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and has Debian's aapt2
# generate R for the app and every AAR package and link the resource apk that Robolectric reads.
# aapt2, not aapt 1: aapt 1 forces attr to type 0x01, while the given R classes pin attr at 0x04.
set -euo pipefail
target=$1 gen=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" >/dev/null
    [ -d "$dir/res" ] && "$aapt2" compile --dir "$dir/res" -o "$dir/res.zip"
  fi
  [ -f "$dir/res.zip" ] && res_args+=(-R "$dir/res.zip")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# the date slider library reads its layout through an R of its own package
packages+=(com.googlecode.melvono.widgets.horizontaldateslider)
rm -f "$target/app-res.zip"
"$aapt2" compile --dir "$root/src/main/res" -o "$target/app-res.zip"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# test-only assets (a font for the TypefaceHelper test) go into the apk that Robolectric reads
[ -d "$root/src/test/assets" ] && assets+=(-A "$root/src/test/assets")
"$aapt2" link --auto-add-overlay --no-version-vectors \
  --manifest "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -R "$target/app-res.zip" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --java "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=it.app3.mercury\n' "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
