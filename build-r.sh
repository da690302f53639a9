#!/bin/sh
# Makes R from src/main/res and the libraries' resources with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
out=$1
res="" pkgs=""
for lib in "$out"/aar/*.aar "$out"/aar/*.apklib; do
    [ -f "$lib" ] || continue
    dir="${lib%.*}"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$lib")
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="${pkgs:+$pkgs:}$pkg"
    fi
done
vpi="$out/generated-sources/vpi/com/viewpagerindicator"
mkdir -p "$vpi"
cp "$out"/aar/library-*/src/com/viewpagerindicator/TitlePageIndicator.java "$out"/aar/library-*/src/com/viewpagerindicator/PageIndicator.java "$vpi/"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
abs=$(cd "$out" && pwd)
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.jalneren.diabeteslog\n' \
    "$abs" "$(pwd)" > "$out/test-classes/com/android/tools/test_config.properties"
