#!/usr/bin/env bash
# Run by the build (generate-sources) with the build folder as $1: puts the AARs' classes on the class path, builds the
# JNI libraries with gcc, and compiles the resources with Debian's aapt into R classes and a resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
mkdir -p "$out/classes" "$out/native" "$out/generated-resources/com/android/tools"

# AAR classes and resources
rm -rf "$out/aarres" "$out/generated-sources/r"; mkdir -p "$out/aarres" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o -p "$aar" classes.jar > "$out/aar/$name.jar"
  unzip -q -o "$out/aar/$name.jar" -d "$out/classes"
  packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -q -o "$aar" 'res/*' -d "$out/aarres/$name"
    res+=(-S "$out/aarres/$name/res")
  fi
done
# aapt1 takes no <id name="x"/>: write those as <item type="id" name="x"/>
find "$out/aarres" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +

# JNI libraries: one folder of C sources a library under src/main/c
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for dir in src/main/c/*/; do
  [ -d "$dir" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
      -o "$out/native/lib$(basename "$dir").so" "$dir"*.c -lpthread
done

# Resources: the app's R (final ids, as the code switches on them) and an R for each package whose code loads its own
packages+=(uk.co.zalnovik.aifbase_core uk.co.zalnovik.aifbase uk.co.zalnovik.onlinepromo)
packages+=(com.taltator.addapptr)
packages+=(com.melnoto.sdk)
packages+=(com.calsavex.ads)
packages+=(app.ui.binding)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=uk.co.zalnovik.heartsfree\n' \
  "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
  > "$out/generated-resources/com/android/tools/test_config.properties"
