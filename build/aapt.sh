#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes into
# target/classes, and runs Debian's aapt over the app's resources and theirs: R classes into
# target/generated-sources/r, the resource table into target/resources.ap_, and Robolectric's
# test_config.properties into target/test-classes.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=com.brisanor.android.cmn
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -q -o "$jar" -x 'META-INF/*')
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$package" in
        ""|androidx.lifecycle.runtime|androidx.cardview) ;;
        *) [ -d "$dir/res" ] && packages="$packages:$package" ;;
    esac
done
# Test-only AARs (Robolectric's androidx.test) give their classes to the tests alone.
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unzip -q -o -p "$aar" classes.jar > "$target/test-aar-classes.jar"
    (cd "$target/test-classes" && unzip -q -o "$target/test-aar-classes.jar" -x 'META-INF/*')
done
asset_args=()
if [ -d src/main/assets ]; then
    asset_args=(-A src/main/assets)
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
{
    echo "android_resource_apk=$target/resources.ap_"
    echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
    echo "android_custom_package=com.brisanor.android.lcmn"
    if [ -d src/main/assets ]; then
        echo "android_merged_assets=$root/src/main/assets"
    fi
} > "$target/test-classes/com/android/tools/test_config.properties"
