#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class paths, resources
# fixed for aapt v1) and links the app's resources with Debian's aapt into target/resources.ap_.
# The committed R.java keeps its numbers: public.xml, made here from it, pins each one.
set -euo pipefail
T=target
rm -rf $T/aar $T/res-app $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S $T/res-app)
pkgs=()
for aar in $T/aars/all/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  unzip -q -o "$aar" -d "$d"
  dest=$T/test-classes; [ -f $T/aars/main/$n.aar ] && dest=$T/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
  done
  [ $dest = $T/classes ] && [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v31
  mkdir -p "$d/res/values"
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=("[^"]*")( *\/>|><\/id>)/<item type="id" name=\1\/>/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
  { echo '<resources>'; awk '$2 == "id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$d/R.txt" 2>/dev/null; echo '</resources>'; } > "$d/res/values/aar_ids.xml"
  res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done

# The app's res with public.xml: each resource of R.java that res defines, and every id.
cp -r src/main/res $T/res-app
awk '/static final class/ {t = $5} /static final int/ {sub(/;/, "", $7); printf "%s %s %x\n", t, $5, $7}' \
  src/main/java/com/talmetia/pro/R.java | while read -r t n id; do
  x=$n; [ $t = style ] && x=${n//_/.}
  if [ $t = id ] || ls src/main/res/$t*/$n.* >/dev/null 2>&1 || grep -qsE "<([a-z]+-)?$t name=\"$x\"" src/main/res/values/*.xml; then
    [ $t = id ] && echo "<item type=\"id\" name=\"$n\"/>"
    echo "<public type=\"$t\" name=\"$x\" id=\"0x$id\"/>"
  fi
done | { echo '<resources>'; cat; echo '</resources>'; } > $T/res-app/values/public.xml

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
rm $T/generated-sources/r/com/talmetia/pro/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talmetia.pro
PROPS
