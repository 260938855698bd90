#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (see pom.xml): unpacks the AARs that
# copy-dependencies left in target/aars, puts their classes on the class paths, and has Debian's
# aapt make R and target/resources.ap_, the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
res=()
pkgs=()
for aar in $(find aars -name '*.aar' | sort); do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in aars/test/*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  if [ $out = classes ] && [ -d "$dir/res" ]; then
    # aapt v1 does not know the <id name="…"/> shorthand.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
