#!/usr/bin/env bash
# Maven can't read AARs: this puts their classes on the class path (target/classes, test-only
# ones in target/test-classes) and makes R and target/resources.ap_ (manifest, resources, assets)
# with Debian's aapt from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP=org.selnetix.android.catechism
rm -rf $T/aar $T/generated-sources/r $T/generated-sources/room
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

unpack() { # aar, folder for its classes
  local dir=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# aapt v1 rejects some library resources as they come
res_dirs=() packages=()
for dir in $T/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] || continue
  rm -rf "$dir"/res/values-v31 "$dir"/res/color-v31
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  res_dirs+=(-S "$dir/res")
  case $pkg in androidx.recyclerview|androidx.cardview|'') ;; *) packages+=("$pkg") ;; esac
done
# every id the libraries name, declared before any file refers to it
mkdir -p $T/aar/ids/values
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/aar/ids/values/ids.xml

aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -S $T/aar/ids -I "$FRAMEWORK" -F $T/resources.ap_ -A src/main/assets

# the libraries' R classes: their inner classes extend the app's, so they share its ids
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
types=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$R")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$APP" ] && continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP.R.$t {}"; done
    echo "}"; } > "$T/generated-sources/r/${pkg//.//}/R.java"
done
