#!/usr/bin/env bash
# The start: runs the stand-in host (stubs/) with the built mod jar and the stand-in mods Create and VulkanMod.
# Build first with the README's test command (or mvn -DskipTests package).
set -euo pipefail
cd "$(dirname "$0")/.."
exec java -javaagent:target/rentavio-1.0.0-agent.jar \
  -cp "target/rentavio-1.0.0-stubs.jar:target/rentavio-1.0.0.jar:stubs/mods/create:stubs/mods/vulkanmod:$(cat target/classpath.txt)" \
  net.minecraft.client.main.Main "$@"
