#!/usr/bin/env bash
# Does the Android steps Maven can't (called by the pom in generate-sources): unpacks each AAR's
# classes into the class folders, converts the AARs that still use the support library to AndroidX
# with Jetifier, and makes R and target/resources.ap_ with Debian's aapt from the app's res and the
# libraries' res. Argument: the class path of jetifier-processor.
set -euo pipefail
jetifier_cp=$1
x=target/aar/x
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes "$gen"

unpack() { # unpack AAR CLASS_DIR
    local aar=$1 dir=$x/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    # aapt v1 rejects <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
}

if [ ! -f $x/.done ] || [ pom.xml -nt $x/.done ]; then
    rm -rf $x && mkdir -p $x/jetified
    for aar in target/aar/main/*.aar; do
        case $(basename "$aar") in
            io.github.scwang90.*|com.yalantis.*)
                java -cp "$jetifier_cp" build/Jetify.java "$aar" "$x/jetified/$(basename "$aar")"
                aar=$x/jetified/$(basename "$aar") ;;
        esac
        unpack "$aar" target/classes
    done
    for aar in target/aar/test/*.aar; do
        [ -f "target/aar/main/$(basename "$aar")" ] || unpack "$aar" target/test-classes
    done
    touch $x/.done
fi

res=() packages=()
for dir in $x/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.raltara.gamemap$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
