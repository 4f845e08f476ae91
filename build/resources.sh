#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar (main/ and test/): their classes go
# onto the class paths, their resources (made readable for aapt 1) into one aapt run, which writes
# R for the app and each library and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x $T/libres $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r $T/libres/ids/values

res_args=() packages=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] && ! { [ $scope = test ] && [ -e $T/aar/main/$(basename "$aar") ]; } || continue
    name=$(basename "$aar" .aar) dir=$T/aar/x/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qq -o "$jar" -d $out -x 'META-INF/MANIFEST.MF'
    done
    [ -d "$dir/res" ] && [ -s "$dir/R.txt" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # aapt 1 knows the API 29 framework only: drop folders for API 30 and above.
    mkdir -p $T/libres/$name
    for d in "$dir"/res/*; do
      [[ $(basename "$d") =~ -v(3[0-9]|[4-9][0-9])($|-) ]] || cp -r "$d" $T/libres/$name/
    done
    find $T/libres/$name -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    res_args+=(-S $T/libres/$name)
  done
done

# Every @+id in any layout is declared up front, so a forward @id/x resolves; enum and flag names
# are ids already.
grep -rhoE '<(enum|flag) name="[A-Za-z0-9_]+"' $T/libres | sed -E 's#.*"(.*)"#\1#' | sort -u > $T/libres/enums
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/libres | sed 's#@+id/##' | sort -u | comm -23 - $T/libres/enums |
    sed -E 's#(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > $T/libres/ids/values/ids.xml

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/libres/ids "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --custom-package com.elrorel.miband --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elrorel.miband
EOF
