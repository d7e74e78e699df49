#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs in target/aar, puts their classes in
# target/classes, links the app's resources and theirs with Debian's aapt into R classes and
# target/resources.ap_, and tells Robolectric where these are.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    # aapt 10 knows no <id name="..."/> tag.
    grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g'
    res+=(-S "$dir/res")
  fi
  [ -s "$dir/R.txt" ] && packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
mkdir -p target/gen target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ \
  --extra-packages "${packages#:}"
javac -nowarn -d target/classes $(find target/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.id350400.android\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
