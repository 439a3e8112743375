#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs one aapt over the app's and the AARs' resources.
# env: AAPT FRAMEWORK_RES APP_PACKAGE BASEDIR BUILD_DIR
set -euo pipefail
AAR_DIR="$BUILD_DIR/aar"
CLASSES="$BUILD_DIR/classes"
mkdir -p "$AAR_DIR" "$CLASSES" "$BUILD_DIR/generated-sources/r" "$BUILD_DIR/android"

res_args=(-S "$BASEDIR/src/main/res")
packages=()
for aar in "$BUILD_DIR"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$AAR_DIR/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
  fi
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$CLASSES"
  done
  if [ -s "$out/R.txt" ] && [ -d "$out/res" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# Kotlin 1.7 can't read the 1.9 module files of Kotlin-built AARs (androidx.test:monitor); no app code needs them.
find "$CLASSES/META-INF" -maxdepth 1 -name '*.kotlin_module' ! -name 'bluecollar.kotlin_module' -delete 2>/dev/null || true

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v "^$APP_PACKAGE\$" | paste -sd: -)
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$BUILD_DIR/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$BUILD_DIR/android/resources.ap_"

conf="$BUILD_DIR/test-classes/com/android/tools"
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$BUILD_DIR/android/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
