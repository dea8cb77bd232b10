#!/usr/bin/env bash
# Makes the app's R (and one R per library package), the resources apk and Robolectric's
# test_config.properties with Debian's aapt, from ../src/main/res and the unpacked libraries.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
main=$(cd "$here/../src/main" && pwd)
target="$here/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aars" "$target/res-libs" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/res-libs" "$target/generated-sources/r" "$target/classes/com/android/tools"

for aar in "$target"/aar-files/*.aar; do
    unzip -qo "$aar" -d "$target/aars/$(basename "$aar" .aar)"
done

# The libraries' classes go into this module's jar; aapt1 reads their res only after three text
# fixes, made on copies.
args=() packages=()
for aar in "$target"/aars/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    name=$(basename "$aar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    [ -d "$aar/res" ] || continue
    cp -r "$aar/res" "$target/res-libs/$name"
    find "$target/res-libs/$name" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$target/res-libs/$name" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S "$target/res-libs/$name")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" -I "$framework" -S "$main/res" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.cytetra.texttoaudio
PROPS
