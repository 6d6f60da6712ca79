#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes where javac and surefire look, and runs Debian's aapt
# once to make every R class and the resource apk that Robolectric reads.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # Robolectric's own AARs belong to the tests only.
  case $name in androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$lib" ]; then (cd "$out" && jar xf "$lib"); fi
  done
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects the <id name="x"/> shorthand.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.cyrivel.dmbcounter
PROPS
