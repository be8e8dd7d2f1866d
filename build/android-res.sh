#!/usr/bin/env bash
# Runs from Maven (generate-sources). Given AARs copied by maven-dependency-plugin (copy-dependencies) as
#   $TARGET/aars/main/<groupId>.<artifactId>.aar  (compile/provided scope AARs)
#   $TARGET/aars/test/<groupId>.<artifactId>.aar  (test/runtime-only AARs, e.g. androidx.test:monitor)
# it: 0) unzips each, 1) puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes,
#     2) runs aapt once to generate R.java for the app + every AAR package and the resources apk,
#     3) writes com/android/tools/test_config.properties so Robolectric finds manifest/res/apk.
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?target dir}; APP_PKG=${3:?app package}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip each copied .aar (and .apklib: sources + res) into a folder of the same name (plexus-archiver has no
# 'aar' unarchiver, so maven-dependency-plugin's unpack goals can't do it; the JDK's jar tool can)
for aar in "$TARGET"/aars/main/*.aar "$TARGET"/aars/test/*.aar "$TARGET"/aars/main/*.apklib; do
  [ -f "$aar" ] || continue
  d="${aar%.*}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
done

extract_jars() { # $1 = aar root, $2 = destination classes dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] && [ ! -d "${d}src" ] || continue   # an apklib's libs/ are not taken
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$2" && jar xf "$j")
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
extract_jars "$TARGET/aars/main" "$TARGET/classes"
extract_jars "$TARGET/aars/test" "$TARGET/test-classes"

# Resource dirs: app first (highest priority), then every AAR that has res/.
RES_ARGS=(-S "$BASEDIR/src/main/res")
EXTRA_PKGS=()
for d in "$TARGET"/aars/main/*/; do
  [ -d "$d" ] || continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -f "${d}AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && EXTRA_PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/android"
ASSETS_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS_ARGS=(-A "$BASEDIR/src/main/assets")
for src in "$TARGET"/aars/main/*/src; do   # apklib sources compile with the app
  [ -d "$src" ] && cp -r "$src"/. "$GEN"/
done
# ViewPagerIndicator 2.4.1 hides LinearLayout.hasDividerBeforeChildAt (protected since API 29) with a private method
f="$GEN/com/viewpagerindicator/IcsLinearLayout.java"
[ -f "$f" ] && sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$f"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$TARGET/android/resources.ap_"

CFG="$TARGET/generated-test-resources/com/android/tools"
mkdir -p "$CFG"
{
  echo "android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml"
  echo "android_merged_resources=$BASEDIR/src/main/res"
  echo "android_merged_assets=$BASEDIR/src/main/assets"
  echo "android_resource_apk=$TARGET/android/resources.ap_"
  echo "android_custom_package=$APP_PKG"
} > "$CFG/test_config.properties"
echo "android-res: R for $APP_PKG + ${#EXTRA_PKGS[@]} library packages; apk $TARGET/android/resources.ap_"
