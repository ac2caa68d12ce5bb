#!/bin/sh
# Build steps Maven has no plugin for: unpack the AARs, and make R and the compiled resources with aapt.
#   android.sh unpack <target dir>     each target/aars/*.aar -> its folder; classes.jar into classes (test-classes for androidx.test)
#   android.sh aapt <target dir>       R classes for every package the code imports + target/resources.ap_
set -e
cmd=$1; target=$2
aars="$target/aars"
case "$cmd" in
unpack)
  mkdir -p "$target/classes" "$target/test-classes"
  for a in "$aars"/*.aar; do
    d="${a%.aar}"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] || continue
    case "$d" in *androidx.test*) out="$target/test-classes";; *) out="$target/classes";; esac
    unzip -qo "$d/classes.jar" -d "$out"; rm -rf "$out/META-INF"
  done
  ;;
aapt)
  res=""; pk="com.mivavan.filemanager:com.mivavan.common:com.mivavan.about:com.mivavan.remote:com.mivavan.explorer.local:com.mivavan.fileexplorer.core:com.mivavan.tiffview:org.dalritro.ad"
  for d in "$aars"/com.android.support.*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  done
  assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
  mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "$pk" $assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mivavan.explorer
P
  ;;
esac
