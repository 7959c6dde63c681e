#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes on the class paths, has aapt make R and the resources file,
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")"
out=target
res=(-S src/main/res)
packages=()
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$(basename "$dir")" in
    # Robolectric's test libraries: classes for the tests only.
    androidx.test.*) unzip -qo "$dir/classes.jar" -d $out/test-classes; continue ;;
  esac
  unzip -qo "$dir/classes.jar" -d $out/classes
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "$extra"
cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=me.halloween.sticker
EOF
