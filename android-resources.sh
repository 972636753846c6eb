#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aar (and target/test-aar), puts their classes on the class path, and makes R for the app
# and every library, plus the resources package Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in $T/test-aar/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    [ "$out" = $T/classes ] || continue
    # androidx.core's attrs clash with support-compat's; FoldingCell needs only its classes.
    case "$name" in androidx.core.core-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_
