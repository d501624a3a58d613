#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs that the dependency plugin copied
# into target/ on the class path, compiles the resources with Debian's aapt into R and
# target/resources.ap_, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
packages=()
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in "$T"/aar-$scope/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar/$name
        # the test scope repeats the main AARs; copy-dependencies never removes stale copies
        if [ $scope = test ] && [ -e "$dir/.main" ]; then rm "$aar"; continue; fi
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir" && rm "$aar"
        [ $scope = main ] && touch "$dir/.main"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $scope = test ] && continue
        if [ -d "$dir/res" ]; then
            # aapt 1 knows no <id> tag in values
            sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values/values.xml 2>/dev/null || true
            res+=(-S "$dir/res")
        fi
        [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=co.ke.njengaelijah.fbvideosdownloader
EOF
