#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources:
# unpacks each AAR that Maven copied to target/aar, puts its classes of each unpacked AAR on the class path (target/classes, target/test-classes),
# makes R and the resource apk with Debian's aapt from src/main/res and the AARs' res/,
# and writes the config through which Robolectric finds them.
set -euo pipefail
target=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$top/src/main/res")
packages=()
aar_assets=()
for kind in main test; do
  dest=$target/classes
  [ "$kind" = test ] && dest=$target/test-classes
  for file in "$target/aar/$kind"/*.aar; do
    [ -f "$file" ] || continue
    aar=${file%.aar}
    # the test folder holds every AAR again: only those the tests alone bring count there
    [ "$kind" = test ] && [ -f "$target/aar/main/${file##*/}" ] && continue
    if [ ! -e "$aar/.classes-done" ]; then
      unzip -qo "$file" -d "$aar"
      for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
      done
      touch "$aar/.classes-done"
    fi
    [ "$kind" = main ] || continue
    [ -d "$aar/assets" ] && aar_assets+=(-A "$aar/assets")
    if [ -d "$aar/res" ]; then
      # aapt's v1 format wants <item type="id"> where some AARs write <id>
      find "$aar/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$aar/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" ${aar_assets[@]+"${aar_assets[@]}"} \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.town.chat
EOF
