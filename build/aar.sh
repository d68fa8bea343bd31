#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AndroidX and Material AARs that Maven fetched into
# target/aars: their classes go into target/classes, their res/ into one aapt call after the app's.
# Debian's aapt 1 writes R.java for the app and for each AAR's package (AARs ship no R class), and
# the resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; out=$t/aar
rm -rf "$out" "$t/generated-sources/r"
mkdir -p "$out" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
    d=$out/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' > /dev/null || true
    done
    if [ -d "$d/res" ]; then
        # What aapt 1 can't read in these AARs: <id name>, format= on android: attributes, forward @id/ references
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=apps.snowbit.samis
PROPS
