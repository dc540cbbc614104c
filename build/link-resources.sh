#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links every resource with aapt2
# (Debian's aapt package), making R for the project and for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/compiled $t/generated-sources/r
mkdir -p $t/aar $t/compiled $t/classes $t/test-aar-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  dest=$t/classes; [ "$name" = monitor ] && dest=$t/test-aar-classes
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $t/compiled/$name.zip
    res+=(-R $t/compiled/$name.zip)
  fi
done
if [ -d src/main/res ] && [ -n "$(ls -A src/main/res)" ]; then
  aapt2 compile --dir src/main/res -o $t/compiled/project.zip
  res+=(-R $t/compiled/project.zip)
fi
aapt2 link --warn-manifest-validation -I $fw --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --java $t/generated-sources/r -o $t/resources.ap_
