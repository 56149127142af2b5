#!/usr/bin/env bash
# The start: MyMedia launched as a phone's launcher does, in Robolectric (its host), on the stand-in LAN of
# stubs/lan.sh (minidlna over MEDIA_DIR, or a small folder it makes, and gmediarender). After a wait it prints
# what the screen shows and writes a screenshot to target/start-<screen>.png; then the LAN is cleaned up.
#
#   bash stubs/start.sh [--large] [MEDIA_DIR]        --large: a tablet screen instead of a phone's
set -euo pipefail
cd "$(dirname "$0")/.."
SCREEN=normal
if [[ ${1:-} == --large ]]; then SCREEN=large; shift; fi
MEDIA=()
if (($#)); then MEDIA=(-m "$1"); fi
exec bash stubs/lan.sh "${MEDIA[@]}" mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmymedia.screen=$SCREEN
