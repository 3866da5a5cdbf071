#!/usr/bin/env bash
# Places a free font where the welcome banner reads "SF Sports Night" (the operator supplies the
# real one): a copy of DejaVu Sans Bold from Debian's fonts-dejavu-core, installed when missing.
set -eu
target="/home/container/SF Sports Night.ttf"
[ -f "$target" ] && exit 0
dejavu=/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf
if [ ! -f "$dejavu" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq fonts-dejavu-core > /dev/null
fi
mkdir -p /home/container
cp "$dejavu" "$target"
