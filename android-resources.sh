#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs and the apklib that
# maven-dependency-plugin copied, puts their classes on the class path, and has Debian's
# aapt make R and the resource apk that Robolectric loads.
set -euo pipefail
base="$1"
target="${2:-$base/target}"
android_jar="${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}"

unpack() { # unpack every archive under $1 into a folder beside it, once
  find "$1" -type f \( -name '*.aar' -o -name '*.apklib' \) | sort | while read -r f; do
    d="${f%.*}-x"
    if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$f"); fi
  done
}

classes() { # the classes.jar and libs/*.jar of each unpacked AAR into $2
  mkdir -p "$2"
  find "$1" -type d -name '*-x' | sort | while read -r d; do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      case "$(basename "$j")" in android-support*) continue;; esac
      (cd "$2" && jar xf "$j")
    done
  done
  rm -rf "$2/META-INF"
}

unpack "$target/aar"
if [ -d "$target/test-aar" ]; then unpack "$target/test-aar"; fi
classes "$target/aar" "$target/classes"
if [ -d "$target/test-aar" ]; then classes "$target/test-aar" "$target/test-classes"; fi

# the apklib's sources compile with the app; its private IcsLinearLayout method would clash
# with the LinearLayout method of the same name that android-all makes visible
rm -rf "$target/apklib-src"; mkdir -p "$target/apklib-src"
find "$target/aar" -type d -name '*-x' | sort | while read -r d; do
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$target/apklib-src/"; fi
done
find "$target/apklib-src" -name IcsLinearLayout.java -exec sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' {} +

packages=$(find "$target/aar" -path '*/aapt/*' -prune -o -name AndroidManifest.xml -print | sort \
  | xargs sed -n 's/.*package="\([^"]*\)".*/\1/p' | sort -u | paste -sd: -)
res_args=(-S "$base/src/main/res")
while read -r r; do res_args+=(-S "$r"); done < <(find "$target/aar" -type d -name res -path '*-x/res' | sort)

mkdir -p "$target/generated-sources/r"
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$android_jar" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selratia
PROPS
