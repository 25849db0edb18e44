#!/bin/bash
# Device stand-in: the app names device paths (/data/data/<package>/ for its unpacked ffmpeg and
# /system/bin/chmod to make it executable) and uses Debian's ffmpeg through the stand-in asset
# stubs/assets/ffmpeg. This provides them on this machine; run by Maven in `initialize`.
set -euo pipefail
if ! command -v ffmpeg >/dev/null || ! command -v ffprobe >/dev/null; then
  apt-get install -y -q ffmpeg >/dev/null || { apt-get update -q && apt-get install -y -q ffmpeg; }
fi
mkdir -p /data/data/honey.comb.totalvideoconverter /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
