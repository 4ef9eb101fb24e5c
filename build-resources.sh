#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the library AARs, compiles the app's and the
# libraries' resources with Debian's aapt, writes R for the app and for each library package,
# and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=(-S src/main/res)
lib_dirs=()
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    [ -d "$dir" ] && continue  # a main AAR also listed in the test scope
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    lib_dirs+=("$dir")
  done
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" -m -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/resources.ap_"

# Each library reads its own R class: the names from its R.txt, the values from the app's R.txt.
for dir in "${lib_dirs[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  java="$T/generated-sources/r/${pkg//.//}/R.java"
  [ -f "$java" ] && continue
  mkdir -p "$(dirname "$java")"
  awk -v pkg="$pkg" '
    NR == FNR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      if ($2 != type) { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
      name = $3; $1 = $2 = $3 = ""; value = substr($0, 4)
      if (value ~ /^\{/) print "    public static final int[] " name " = " value ";"
      else print "    public static final int " name " = " value ";"
    }
    BEGIN { print "package " pkg ";\npublic final class R {" }
    END { if (type != "") print "  }"; print "}" }
  ' "$dir/R.txt" "$T/R.txt" > "$java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brivetor.stream.player
EOF
